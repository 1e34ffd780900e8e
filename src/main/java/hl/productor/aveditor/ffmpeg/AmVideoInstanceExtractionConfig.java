/*
 * Carries the model file paths and tuning values that AmVideoInstanceExtractor passes to its
 * native side. Every tuning field is public and has a default at its declaration. The no-argument
 * constructor leaves the four model paths null, so they must be set before the config passes
 * isValid. The extractor's constructor throws when isValid fails, and the two FPS getters turn the
 * millisecond intervals into rates.
 */
package hl.productor.aveditor.ffmpeg;

public class AmVideoInstanceExtractionConfig {
    // YOLO和ReID模型路径
    public String yoloParamPath;
    public String yoloModelPath;
    public String reidParamPath;
    public String reidModelPath;

    // 配置参数
    public boolean useGPU = true;// 默认启用GPU加速
    public int trackingIntervalMs = 100; // YOLO检测和跟踪间隔时间（毫秒）
    /**
     * -1 leaves the return interval unset; getReturnFPS reports -1 for it and for any other value
     * at or below zero.
     */
    public int returnIntervalMs = -1;   // AmTrackedObject返回的时间间隔（毫秒）
    public int returnMaxFrames = -1;    // AmTrackedObject返回的最大帧数
    public int detectionTargetSize = 640; // YOLO检测的目标尺寸
    public int extractionWidth = 1280;     // 实例提取宽度
    public int extractionHeight = 720;       // 实例提取高度
    public boolean saveAnnotatedFrames = false; // 是否保存带标注的帧
    public boolean convertToRGB = true;  // 是否将提取图像转换为RGB格式

    /**
     * 默认构造函数
     */
    public AmVideoInstanceExtractionConfig() {
        // 默认配置已通过字段初始化设置
    }

    /**
     * 带模型路径的构造函数
     * @param yoloParamPath YOLO参数文件路径
     * @param yoloModelPath YOLO模型文件路径
     * @param reidParamPath REID参数文件路径
     * @param reidModelPath REID模型文件路径
     */
    public AmVideoInstanceExtractionConfig(String yoloParamPath, String yoloModelPath,
                                           String reidParamPath, String reidModelPath) {
        // Only the paths are set here; every other field keeps its declared default.
        this.yoloParamPath = yoloParamPath;
        this.yoloModelPath = yoloModelPath;
        this.reidParamPath = reidParamPath;
        this.reidModelPath = reidModelPath;
    }

    /**
     * 设置模型路径
     * @param yoloParamPath YOLO参数文件路径
     * @param yoloModelPath YOLO模型文件路径
     * @param reidParamPath REID参数文件路径
     * @param reidModelPath REID模型文件路径
     */
    public void setModelPaths(String yoloParamPath, String yoloModelPath,
                              String reidParamPath, String reidModelPath) {
        // Overwrites all four paths as given, so passing null or "" for any of them makes isValid
        // return false.
        this.yoloParamPath = yoloParamPath;
        this.yoloModelPath = yoloModelPath;
        this.reidParamPath = reidParamPath;
        this.reidModelPath = reidModelPath;
    }

    /**
     * 设置实例提取尺寸
     * @param width 提取宽度
     * @param height 提取高度
     */
    public void setExtractionSize(int width, int height) {
        // No range check is done; the values are stored as given.
        this.extractionWidth = width;
        this.extractionHeight = height;
    }

    /**
     * 校验配置是否有效
     * @return true如果配置有效
     */
    public boolean isValid() {
        // True only when all four paths are non-null and non-empty; for example, a reidModelPath
        // of "" makes it false. None of the other fields are checked.
        return yoloParamPath != null && !yoloParamPath.isEmpty() &&
                yoloModelPath != null && !yoloModelPath.isEmpty() &&
                reidParamPath != null && !reidParamPath.isEmpty() &&
                reidModelPath != null && !reidModelPath.isEmpty();
    }

    /**
     * 获取跟踪帧率
     * @return 跟踪FPS
     */
    public double getTrackingFPS() {
        // Converts the interval to a rate: the default 100 ms gives 1000.0 / 100 = 10.0 FPS, while
        // zero or a negative interval gives 0 instead of dividing by zero.
        return trackingIntervalMs > 0 ? 1000.0 / trackingIntervalMs : 0;
    }

    /**
     * 获取返回帧率
     * @return 返回FPS，未设置返回间隔时为-1
     */
    public double getReturnFPS() {
        // Same conversion as getTrackingFPS, so 40 ms gives 25.0, but the fallback is -1 rather
        // than 0.
        return returnIntervalMs > 0 ? 1000.0 / returnIntervalMs : -1;
    }

    @Override
    public String toString() {
        return "AmVideoInstanceExtractionConfig{" +
                "yoloParam='" + yoloParamPath + '\'' +
                ", yoloModel='" + yoloModelPath + '\'' +
                ", reidParam='" + reidParamPath + '\'' +
                ", reidModel='" + reidModelPath + '\'' +
                ", useGPU=" + useGPU +
                ", trackingIntervalMs=" + trackingIntervalMs +
                ", returnIntervalMs=" + returnIntervalMs +
                ", returnMaxFrames=" + returnMaxFrames +
                ", detectionTargetSize=" + detectionTargetSize +
                ", extractionWidth=" + extractionWidth +
                ", extractionHeight=" + extractionHeight +
                ", saveAnnotatedFrames=" + saveAnnotatedFrames +
                ", convertToRGB=" + convertToRGB +
                '}';
    }
}
