/*
 * Marks IBindResultCallback as the result callback for smart-link binding, adding no methods.
 */
package com.galdarix.uhome.usdk.smartdev.bind;

import com.galdarix.uhome.usdk.bind.IBindResultCallback;

public interface SmartBindCallback extends IBindResultCallback {
}
