package com.selredex.double_assistant.biz;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.selredex.double_another.pm.IPackageInstallCallback;

import java.lang.reflect.Method;

public class CallDexCode {

    public static Object getInitInstance(){
        Object init = null;
        try {
            Class<?> zClass =Class.forName("com.selredex.double_another.b");
            Method getInstanceMethod = zClass.getDeclaredMethod("a");
            getInstanceMethod.setAccessible(true);
            init = getInstanceMethod.invoke(null);
        }catch (Exception e){
        }
        return init;
    }
    public static Object getCacheInstance(){
        Object init2 = null;
        try {
            Class<?> zClass =Class.forName("com.selredex.double_another.pm.PluginManager");
            Method getInstanceMethod = zClass.getDeclaredMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            init2 = getInstanceMethod.invoke(null);
        }catch (Exception e){
        }
        return init2;
    }

    public static void initOnCreate(Context context){
        String className ="com.selredex.double_another.b";
        call(className,"a",new Class[]{Context.class},new Object[]{context},getInitInstance());
    }

    public static void initOnCreate2(Context context){
        String className2 = "com.selredex.b.c";
        call(className2,"b",new Class[]{Context.class},new Object[]{context},null);
    }

    public static void initAttach2(Context context){
        String className2 = "com.selredex.b.c";
        call(className2,"a",new Class[]{Context.class},new Object[]{context},null);
    }

    public static void initAttach(Context context){
        String className ="com.selredex.double_another.b";
        call(className,"b",new Class[]{Context.class},new Object[]{context},getInitInstance());
    }


    //缓存
    public static void addAppCache(PackageInfo packageInfo,Context context,PackageInstallFinished pkgb){
        try {
            Class<?> zClass =Class.forName("com.selredex.double_another.pm.PluginManager");
            Method getInstanceMethod = zClass.getDeclaredMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            Object o =   getInstanceMethod.invoke(null);
            Method installMethod = zClass.getDeclaredMethod("installPackageFromSys",PackageInfo.class, IPackageInstallCallback.class);
            installMethod.setAccessible(true);
            installMethod.invoke(o,packageInfo,pkgb);
        }catch (Exception e){
            // The engine could not be called, so the install is reported as failed here.
            if (pkgb != null) {
                pkgb.onFinished(packageInfo != null ? packageInfo.packageName : null, false);
            }
        }
    }





    public static void startDB(Intent intent){
        Bundle options = new Bundle();
        options.putBoolean("app_start",true);
        String className  = "com.selredex.double_another.pm.PluginManager";
        Class iActC = null;
        try {
            iActC = Class.forName("com.selredex.double_another.client.IActivityCallback");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if(iActC!=null)
        call(className,"startMainActivityByService",new Class[]{Intent.class,IBinder.class,int.class,Bundle.class,iActC}
                ,new Object[]{intent,null,-1,options,null},getCacheInstance());
    }

    public static Intent getIntent(String packageName){
        try {
            Class<?> zClass =Class.forName("com.selredex.double_another.pm.PluginManager");
            Method getInstanceMethod = zClass.getDeclaredMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            Object o =   getInstanceMethod.invoke(null);
            Method installMethod = zClass.getDeclaredMethod("getLaunchIntentForPackage",String.class);
            installMethod.setAccessible(true);
            Object presult =installMethod.invoke(o,packageName);
            return (Intent) presult;
        }catch (Exception e){
            return null;
        }
    }



    // 通过反射调用指定类的方法，出错时忽略
    private static void call(String className,String method,Class[] constructionParams,Object[] params,Object initObject){
        try {
            Class<?> zClass =Class.forName(className);
            Method method1 = zClass.getDeclaredMethod(method,constructionParams);
            method1.setAccessible(true);
            method1.invoke(initObject,params);
        }catch (Exception e){

        }
    }

    public static boolean isConnected(){
        try {
            Class<?> zClass =Class.forName("com.selredex.double_another.pm.PluginManager");
            Method getInstanceMethod = zClass.getDeclaredMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            Object o =   getInstanceMethod.invoke(null);
            Method method1 = zClass.getDeclaredMethod("isConnected");
            method1.setAccessible(true);
            Object presult =method1.invoke(o);
            return (Boolean) presult;
        }catch (Exception e){
            return false;
        }
    }

    public static void deletePackage(String packageName,PackageInstallFinished pkgb){
        int flags = isConnected()? 1:0;
        if(flags==1){
            try {
                Class<?> zClass =Class.forName("com.selredex.double_another.pm.PluginManager");
                Method getInstanceMethod = zClass.getDeclaredMethod("getInstance");
                getInstanceMethod.setAccessible(true);
                Object o =   getInstanceMethod.invoke(null);
                Method method1 = zClass.getDeclaredMethod("deletePackage",String.class,int.class,IPackageInstallCallback.class);
                method1.setAccessible(true);
                method1.invoke(o,packageName,0,pkgb);
            }catch (Exception e){
            }
        }
    }
}
