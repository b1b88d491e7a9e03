// Stand-in for FML's FMLCommonSetupEvent: a loading phase posted on each mod's bus.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {}
