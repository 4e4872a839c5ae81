package cn.veldanor.video.util;

/**
 * Single-method callback receiving an update check's type as an int.
 */
public interface IUpdateListener{
    /**
     * 检查升级回调
     * 
     * @param updateType
     *            升级类型
     */
    void onUpdateType(int updateType);
}
