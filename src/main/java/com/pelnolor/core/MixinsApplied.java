package com.pelnolor.core;

/**
 * Empty marker interface.
 */
public interface MixinsApplied {}
