/*
 * Defines how each packet serializes its fields into a byte buffer.
 */
package com.pelnolor.network;

import io.netty.buffer.ByteBuf;

public interface Message {

	void fromBytes(ByteBuf buf);

	void toBytes(ByteBuf buf);

}
