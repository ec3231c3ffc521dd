/*
 * Reaches classes in com.selredex.double_another and com.selredex.b only through reflection,
 * looking them up by name at run time and calling their static or instance methods. Before each
 * instance call to install, delete, launch or check connection, PluginManager's singleton is
 * fetched through its getInstance method. Almost every failure (a missing class, a missing method,
 * a thrown exception) is swallowed. Void methods then do nothing, getIntent returns null and
 * isConnected returns false. Only addAppCache reports failure, through its callback.
 */
package com.selredex.double_assistant.biz;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.selredex.double_another.pm.IPackageInstallCallback;

import java.lang.reflect.Method;

public class CallDexCode {

    /**
     * Calls the static no-argument method a on class b and returns its result, or null if any
     * reflective step fails.
     */
    public static Object getInitInstance(){
        Object instance = null;
        try {
            Class<?> zClass =Class.forName("com.selredex.double_another.b");
            Method getInstanceMethod = zClass.getDeclaredMethod("a");
            getInstanceMethod.setAccessible(true);
            instance = getInstanceMethod.invoke(null);
        }catch (Exception e){
        }
        return instance;
    }
    /**
     * Same pattern for PluginManager.getInstance; null on any failure.
     */
    public static Object getCacheInstance(){
        Object instance = null;
        try {
            Class<?> zClass =Class.forName("com.selredex.double_another.pm.PluginManager");
            Method getInstanceMethod = zClass.getDeclaredMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            instance = getInstanceMethod.invoke(null);
        }catch (Exception e){
        }
        return instance;
    }

    public static void initOnCreate(Context context){
        String className ="com.selredex.double_another.b";
        // Uses the object from getInitInstance as the target. If that is null and a is an instance
        // method, invoke throws and call swallows the exception, so nothing happens.
        call(className,"a",new Class[]{Context.class},new Object[]{context},getInitInstance());
    }

    public static void initOnCreate2(Context context){
        String className = "com.selredex.b.c";
        // The target is null, so this works only if b on com.selredex.b.c is static; otherwise the
        // call is silently skipped.
        call(className,"b",new Class[]{Context.class},new Object[]{context},null);
    }

    public static void initAttach2(Context context){
        String className = "com.selredex.b.c";
        call(className,"a",new Class[]{Context.class},new Object[]{context},null);
    }

    public static void initAttach(Context context){
        String className ="com.selredex.double_another.b";
        // The pairing of method names differs between classes: the attach calls use b here and a
        // on com.selredex.b.c, and the onCreate calls are the other way round.
        call(className,"b",new Class[]{Context.class},new Object[]{context},getInitInstance());
    }


    //缓存
    public static void addAppCache(PackageInfo packageInfo,Context context,PackageInstallFinished callback){
        try {
            Class<?> zClass =Class.forName("com.selredex.double_another.pm.PluginManager");
            Method getInstanceMethod = zClass.getDeclaredMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            Object pluginManager =   getInstanceMethod.invoke(null);
            // getDeclaredMethod needs the exact parameter types, so the method is found only with
            // a PackageInfo and IPackageInstallCallback signature.
            Method installMethod = zClass.getDeclaredMethod("installPackageFromSys",PackageInfo.class, IPackageInstallCallback.class);
            installMethod.setAccessible(true);
            // If callback is not an IPackageInstallCallback, invoke throws
            // IllegalArgumentException and the catch below reports failure.
            installMethod.invoke(pluginManager,packageInfo,callback);
        }catch (Exception e){
            // The engine could not be called, so the install is reported as failed here.
            if (callback != null) {
                // packageName falls back to null when no PackageInfo was given.
                callback.onFinished(packageInfo != null ? packageInfo.packageName : null, false);
            }
        }
    }





    public static void startDB(Intent intent){
        Bundle options = new Bundle();
        // The options Bundle carries app_start set to true into the start call.
        options.putBoolean("app_start",true);
        String className  = "com.selredex.double_another.pm.PluginManager";
        Class activityCallbackClass = null;
        try {
            // IActivityCallback is looked up only to complete the parameter type array. If it is
            // missing, the start is skipped entirely.
            activityCallbackClass = Class.forName("com.selredex.double_another.client.IActivityCallback");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The argument list must match the declared types exactly. The binder and callback are
        // null, and -1 is boxed to an Integer, which invoke unboxes for the int.class parameter.
        if(activityCallbackClass!=null)
        call(className,"startMainActivityByService",new Class[]{Intent.class,IBinder.class,int.class,Bundle.class,activityCallbackClass}
                ,new Object[]{intent,null,-1,options,null},getCacheInstance());
    }

    public static Intent getIntent(String packageName){
        try {
            Class<?> zClass =Class.forName("com.selredex.double_another.pm.PluginManager");
            Method getInstanceMethod = zClass.getDeclaredMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            Object pluginManager =   getInstanceMethod.invoke(null);
            Method launchIntentMethod = zClass.getDeclaredMethod("getLaunchIntentForPackage",String.class);
            launchIntentMethod.setAccessible(true);
            // Returns null on any reflective failure, and also whenever the engine itself returns
            // no launch intent.
            return (Intent) launchIntentMethod.invoke(pluginManager,packageName);
        }catch (Exception e){
            return null;
        }
    }



    // 通过反射调用指定类的方法，出错时忽略
    private static void call(String className,String methodName,Class[] parameterTypes,Object[] params,Object target){
        // target is null for static methods. getDeclaredMethod finds only methods declared on that
        // class, not inherited ones.
        try {
            Class<?> zClass =Class.forName(className);
            Method method = zClass.getDeclaredMethod(methodName,parameterTypes);
            method.setAccessible(true);
            method.invoke(target,params);
        }catch (Exception e){

        }
    }

    public static boolean isConnected(){
        try {
            Class<?> zClass =Class.forName("com.selredex.double_another.pm.PluginManager");
            Method getInstanceMethod = zClass.getDeclaredMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            Object pluginManager =   getInstanceMethod.invoke(null);
            Method isConnectedMethod = zClass.getDeclaredMethod("isConnected");
            isConnectedMethod.setAccessible(true);
            // Unboxing a null result would throw NullPointerException, and the catch turns that
            // into false.
            return (Boolean) isConnectedMethod.invoke(pluginManager);
        }catch (Exception e){
            return false;
        }
    }

    public static void deletePackage(String packageName,PackageInstallFinished callback){
        // When isConnected is false, nothing happens and callback is never called. Failures inside
        // the try do not notify it either, unlike in addAppCache.
        if(isConnected()){
            try {
                Class<?> zClass =Class.forName("com.selredex.double_another.pm.PluginManager");
                Method getInstanceMethod = zClass.getDeclaredMethod("getInstance");
                getInstanceMethod.setAccessible(true);
                Object pluginManager =   getInstanceMethod.invoke(null);
                Method deleteMethod = zClass.getDeclaredMethod("deletePackage",String.class,int.class,IPackageInstallCallback.class);
                deleteMethod.setAccessible(true);
                // Flags are always 0.
                deleteMethod.invoke(pluginManager,packageName,0,callback);
            }catch (Exception e){
            }
        }
    }
}
