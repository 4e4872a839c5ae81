/*
 * Reports the active network as 1 for mobile, 0 for any other connected type and -1 for none, and
 * can also tell the user. The public checks all go into one private checkNetState, whose warnType
 * chooses no prompt, a toast (softWarn), or a callback or confirm dialog (hardWarn). mContext and
 * mCallBack are static and shared: the application context is kept from the last non-null call,
 * and the callback set by checkNetStateForHardWarn stays in place for later hard warnings.
 */
package cn.veldanor.video.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.veldanor.video.UserInfo;
import cn.veldanor.video.app.dialog.NetWarnDialog;
import cn.veldanor.video.widget.ToastShow;

/**
 * 网络状态帮助类.
 * 
 */
public class NetState {

    private static final String TAG = NetState.class.getSimpleName();

    private static Context mContext = null;
    private static INetCallBack mCallBack;

    /**
     * 获取网络连接状态(1：表示移动网络连接，0：表示WIFI连接，-1：表示连接网络失败）.
     * 
     * @param context
     * @return
     */
    public static int getNetState(Context context) {

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        int netState = -1;

        if (info != null && info.isConnected()) {
            // Only the type name "mobile" maps to 1; any other connected type, such as Wi-Fi or
            // Ethernet, gives 0.
            String typeName = info.getTypeName().toLowerCase(); // WIFI/MOBILE
            String extraName = info.getExtraInfo();
            Log.d("debug", "typeName: " + typeName + "  extraName: " + extraName);

            if (typeName != null) {
                netState = typeName.equals("mobile") ? 1 : 0;
            }
        }

        return netState;
    }

    /**
     * 检查网络连接状态，不提示.
     */
    public static int checkNetState(Context context) {
        return checkNetState(context, -1);
    }

    /**
     * 检查网络连接状态，并根据不同的状态给出不同的提示.
     * 
     */
    public static int checkNetStateForSoftWarn(Context context) {
        return checkNetState(context, 0);
    }

    /**
     * 检查网络连接状态，并根据不同的状态给出不同的提示.
     * 
     */
    public static int checkNetStateForHardWarn(Context context, INetCallBack callback) {
        // Stored statically, so a later hard check with no new callback reuses this one.
        mCallBack = callback;

        return checkNetState(context, 1);
    }

    /**
     * 检查网络连接状态.
     * 
     * @param context 使用context连接网络
     * @param warnType 提示类型.
     *            -1：不提示 ；0：软提示；1：硬提示
     */
    private static int checkNetState(Context context, int warnType) {
        if (context != null) {
            // A null context still works if an earlier call stored the application context; the
            // exception below is thrown only when none was ever stored.
            mContext = context.getApplicationContext();
        }

        if (mContext != null) {
            int netState = getNetState(mContext);

            switch (warnType) {
                case 0:
                    softWarn(netState);
                    break;
                case 1:
                    // hardWarn gets the caller's own context, which it passes to the dialog. Case
                    // 1 falling through into default has no effect.
                    hardWarn(context, netState);
                default:
                    break;
            }

            return netState;
        } else {
            throw new NullPointerException("传入了一个空的Context获取网络连接状态！");
        }
    }

    /**
     * 提示相关信息.
     */
    private static void softWarn(int netState) {
        String message = "";

        switch (netState) {
            case 0:
                message = "Wifi连接";
                break;
            case -1:
                message = "无连接";
                break;
            case 1:
                message = "移动网络连接";
                break;
            default:
                return;
        }

        ToastShow.showMessage(message);
    }

    /**
     * 提示相关信息.
     */
    private static void hardWarn(Context context, int netState) {

        switch (netState) {
            case 0:
                Log.d(TAG, "Wifi连接");
                if (mCallBack != null) {
                    mCallBack.onConfirm();
                }
                break;
            case 1:
                Log.d(TAG, "移动网络连接");
                // On mobile the dialog appears unless UserInfo.ALLOW_2GOR3G is set; when it is
                // set, the callback confirms at once. Nothing in this class calls onCancel.
                if(!UserInfo.ALLOW_2GOR3G){
                    NetWarnDialog.show(context, "您目前的网络为2G/3G,\n需要继续访问吗？", mCallBack);
                } else if (mCallBack != null) {
                    mCallBack.onConfirm();
                }
                break;
            case -1:
                Log.d(TAG, "无连接");
                if (mCallBack != null) {
                    mCallBack.onNoneNet();
                }
                break;
            default:
                break;
        }
    }

    public interface INetCallBack {

        /** 网络不可用 **/
        void onNoneNet();

        /** 取消继续用网 **/
        void onCancel();

        /** 确定继续用网 **/
        void onConfirm();
    }

}
