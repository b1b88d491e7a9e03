// Stand-in for FML's FMLClientSetupEvent: a loading phase posted on each mod's bus, on the client only.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {}
