package com.pelmevel.shared.plt;

/**
 * Error codes shared by the API layer and its clients.
 */
public interface PLTSharedErrors {
}
