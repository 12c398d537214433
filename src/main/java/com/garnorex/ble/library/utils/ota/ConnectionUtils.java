/*
 * Answers whether the device has a usable network and whether the active one is Wi-Fi or mobile,
 * reading the active NetworkInfo from the ConnectivityManager.
 */
package com.garnorex.ble.library.utils.ota;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {
    /**
     * wifi连接判断
     */
    public static boolean isWIFI(Context context){
        // isConnected returns true only for a non-null active network, so getType below has a
        // network to read; with no network the method returns false.
        boolean isLive= isConnected(context);
        if(isLive){
            //拿到连接管理类
            ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
            //获取类型
            int type=networkInfo.getType();
            if(ConnectivityManager.TYPE_WIFI==type){
                return true;
            }
        }
        return false;
    }

    /**
     * 移动网络连接判断
     */
    public static boolean isMobile(Context context){
        // Same checks as isWIFI but matching TYPE_MOBILE; any other network type yields false both
        // here and in isWIFI.
        boolean isLive= isConnected(context);
        if(isLive){
            //拿到连接管理类
            ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
            //获取类型
            int type=networkInfo.getType();
            if(ConnectivityManager.TYPE_MOBILE==type){
                return true;
            }
        }
        return false;
    }

    /**
     * 连接状态判断
     */
    public static boolean isConnected(Context context){
        //获取连接管理器，这个类是管理所有网络连接的类
        ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //得到当前连接的网络
        NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();

        //判断网络是否为空，如果不为空，继续判断里面的状态
        return networkInfo==null?false:networkInfo.isAvailable();
    }
}
