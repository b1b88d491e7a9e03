package com.pelnolor.util;

/// Reads an `Explosion`'s radius
public interface ExplosionRadius {
	/// The blast's radius
	float trmt$radius();
}
