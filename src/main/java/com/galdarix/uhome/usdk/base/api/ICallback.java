/*
 * Generic callback: onSuccess receives the typed result, and onFailure receives a uSDKError.
 */
package com.galdarix.uhome.usdk.base.api;

import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

@ApiAnnotation
public interface ICallback<R> {

	@ApiAnnotation
    public void onSuccess(R result);

	@ApiAnnotation
    public void onFailure(uSDKError error);
	
}
