package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

/** Replacement for the TakePhoto library: decides whether a call on TakePhoto may run now. */
public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
