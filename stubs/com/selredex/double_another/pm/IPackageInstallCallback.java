// Stand-in for the dual-launch engine's IPackageInstallCallback (the engine is a host program, not
// rebuilt here): the install/delete callback PluginManager calls, with a Stub base class to extend.
package com.selredex.double_another.pm;

public interface IPackageInstallCallback {

    void onStarted(String message);

    void onProgress(String packageName, int progress);

    void onFinished(String packageName, boolean success);

    /**
     * Base class the app's callbacks extend (PackageInstallFinished).
     */
    abstract class Stub implements IPackageInstallCallback {
    }
}
