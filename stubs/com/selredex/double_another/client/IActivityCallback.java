// Stand-in for the dual-launch engine's IActivityCallback (the engine is a host program, not rebuilt
// here): the type of the last parameter of PluginManager.startMainActivityByService. The app passes
// null and calls nothing on it.
package com.selredex.double_another.client;

public interface IActivityCallback {
}
