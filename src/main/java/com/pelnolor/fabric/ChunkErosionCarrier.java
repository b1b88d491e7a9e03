package com.pelnolor.fabric;

import com.pelnolor.original.OriginalWorld;

import java.util.List;

/**
 * Added to a chunk to carry its wear record and the squares converted in it.
 */
public interface ChunkErosionCarrier {
	/**
	 * Each getter is paired with a same-named setter that replaces the stored value.
	 */
	byte[] trmt$erosion();

	void trmt$erosion(byte[] erosion);

	List<OriginalWorld.Square> trmt$converted();

	void trmt$converted(List<OriginalWorld.Square> converted);
}
