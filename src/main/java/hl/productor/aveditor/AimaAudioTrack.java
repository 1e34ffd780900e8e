package hl.productor.aveditor;

/**
 * 音频轨道，在Track基础上调整接口参数和返回值
 */
public class AimaAudioTrack extends AimaTrack {
    /**
     * ndk is the native track handle, kept by the base class.
     */
    public AimaAudioTrack(long ndk) {
        super(ndk);
    }

    /**
     * 在轨道末尾添加一段素材，素材始末点为素材整段长度
     * @param filePath 文件路径
     * @return 对应的Clip对象
     */
    public AimaAudioClip appendClip(String filePath) {
        // An insert position of -1 appends the clip at the end of the track.
        return insertClip(filePath, -1);
    }

    /**
     * 在轨道末尾添加一段素材，素材始末点为自定义始末点
     * @param filePath 文件路径
     * @param inPts 素材起始点
     * @param outPts 素材结束点
     * @return 对应的Clip对象
     */

    public AimaAudioClip appendClip(String filePath, long inPts, long outPts) {
        return insertClip(filePath, -1, inPts, outPts);
    }

    /**
     * 插入一段素材，素材始末点为素材整段长度
     * @param filePath 文件路径
     * @param insertPos 插入位置
     * @return 对应的Clip对象
     */

    public AimaAudioClip insertClip(String filePath, int insertPos) {
        // An in point of 0 with an out point of -1 selects the whole source, as the appendClip doc
        // describes.
        return insertClip(filePath, insertPos, 0, -1);
    }
    /**
     * 插入一段素材，素材始末点为自定义始末点
     * @param filePath 文件路径
     * @param insertPos 插入位置
     * @param inPts 起始点
     * @param outPts 结束点
     * @return 对应的Clip对象，失败时为null
     */
    public AimaAudioClip insertClip(String filePath, int insertPos, long inPts, long outPts) {
        // A native handle of 0 means failure, in which case null is returned. Each call wraps a
        // new Java object, so two lookups of the same clip are not == equal; compare them with
        // getUUID.
        long clipNdk = nInsertClip(getNdk(), filePath, insertPos, inPts, outPts);
        if (clipNdk != 0) {
            return new AimaAudioClip(clipNdk);
        }
        return null;
    }

    /**
     * 根据索引获取Clip
     * @param clipIndex Clip索引
     * @return 对应的Clip对象
     */
    public AimaAudioClip getClipByIndex(int clipIndex) {
        long clipNdk = nGetClipByIndex(getNdk(), clipIndex);
        if (clipNdk != 0) {
            return new AimaAudioClip(clipNdk);
        }
        return null;
    }

    /**
     * 根据时间戳获取Clip
     * @param tlPts 时间轴上的时间戳
     * @return 对应的Clip对象
     */
    public AimaAudioClip getClipByTlPoint(long tlPts) {
        long clipNdk = nGetClipByTlPoint(getNdk(), tlPts);
        if (clipNdk != 0) {
            return new AimaAudioClip(clipNdk);
        }
        return null;
    }
}
