// Stand-in for FML's InterModEnqueueEvent: a loading phase posted on each mod's bus.
package net.neoforged.fml.event.lifecycle;

public class InterModEnqueueEvent extends ParallelDispatchEvent {}
