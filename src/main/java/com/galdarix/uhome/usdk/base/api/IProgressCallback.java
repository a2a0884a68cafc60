package com.galdarix.uhome.usdk.base.api;

/**
 * ProgressCallback whose progress and result arrive untyped, for implementers that check the
 * types themselves.
 */
@SuppressWarnings("rawtypes")
public interface IProgressCallback extends ProgressCallback {
}
