/*
 * Models a timed effect node: a main mix filter active over [startTime, endTime), up to sixteen
 * input textures, string parameters bound to filters by slot, and optional filter chains for
 * inputs 0 and 1. render feeds the inputs straight into the mix filter. renderPasses instead runs
 * input 0 through the first pass filter, extra first filters and first aux filter, and input 1
 * through the second chain. It then mixes both and reports which caller buffer holds the result.
 * Every render call re-applies parameters before drawing. The isRendering flag lets setOnlyShow,
 * called from another thread, briefly wait for a draw in progress.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.obsavel.videoeditor.tool.LogUtil;

import java.util.Vector;

/** Base class for FX node graph and parameter management. */
public class FxNodeBase {
  protected static String TAG = "FxNodeBase";
  /**
   * Size of pixelShaders; setPixelShader drops indexes at or above this bound.
   */
  protected static int MAX_PIXEL_SHADERS = 16;
  static ShaderProgram defaultMesh = new ShaderProgram();
  static QuadMesh defaultSize = new QuadMesh(2.0f, 2.0f);
  /**
   * Applied in insertion order, so a later entry with the same key overrides an earlier one on the
   * same filter.
   */
  protected Vector<FxParameter> children = new Vector<FxParameter>();//参数列表
  protected float startTime = 0.f;
  protected float endTime = 0.f;
  /**
   * The mix filter drawn last; originalFilter keeps the constructor's filter because setFilter
   * never touches it.
   */
  protected FxFilterBase filter = null;
  protected FxFilterBase originalFilter = null;
  protected FxFilterBase primaryFilter = null;
  /**
   * The first-named pass, aux and list filters process input 0 in renderPasses; the second-named
   * ones process input 1.
   */
  protected FxFilterBase firstPassFilter = null;
  protected FxFilterBase secondPassFilter = null;
  protected FxFilterBase firstAuxFilter = null;
  protected FxFilterBase secondAuxFilter = null;
  protected Vector<FxFilterBase> firstFilters = new Vector<FxFilterBase>();
  protected Vector<FxFilterBase> secondFilters = new Vector<FxFilterBase>();
  protected TextureInput texture = null;
  protected TextureInput[] pixelShaders = new TextureInput[MAX_PIXEL_SHADERS];

  protected boolean disabled = false;
  /**
   * Highest index ever passed to setPixelShader, or -1 before any; render loops run from 0 through
   * it.
   */
  protected int maxShaderIndex = -1;

  protected int layer = 0;
  protected int drawCount = 0;
  /**
   * -1 shows all inputs; a non-negative index feeds that one input everywhere, but only when more
   * than one input exists.
   */
  protected int onlyShowIndex = -1;
  protected int sortKey = 0;

  //渲染标志
  private boolean isRendering = false;


  /**
   * Also true at -1, before any input is set; only a node whose sole input is index 0 reports
   * false.
   */
  public boolean hasMultipleSamplers() {
    return maxShaderIndex != 0;
  }

  /**
   * Shows only the input with the given index; waits up to ten short sleeps while a render is running.
   */
  public void setOnlyShow(int index) {
    LogUtil.log(TAG, "setOnlyShow index:" + index + " only_show:" + onlyShowIndex + " isRendering:" + isRendering);
    int maxTime = 0;
    // Polls at most ten times with 10 ms sleeps, about 100 ms, then writes the index even if a
    // render is still running.
    while (isRendering) {
      maxTime++;
      if (maxTime > 10) {
        break;
      } else {
        try {
          LogUtil.log(TAG, "setOnlyShow maxTime:" + maxTime);
          Thread.sleep(10);
        } catch (Exception ex) {

        }
      }
    }
    onlyShowIndex = index;
  }

  public int getLayer() {
    return layer;
  }

  public void setLayer(int l) {
    layer = l;
  }

  /**
   * Indexes other than 0 and 1 are ignored.
   */
  public void setPassFilter(int index, FxFilterBase filter) {
    if (index == 0) firstPassFilter = filter;
    if (index == 1) secondPassFilter = filter;
  }

  public void setAuxFilter(int index, FxFilterBase filter) {
    if (index == 0) firstAuxFilter = filter;
    if (index == 1) secondAuxFilter = filter;
  }

  /**
   * The first filter of a type becomes its pass filter, and later ones are appended to that type's
   * list; re-adding a listed filter moves it to the end. Type 1 with no second pass filter, and
   * any type other than 0 or 1, land in the final else and replace secondPassFilter.
   */
  public void addFilter(int type, FxFilterBase filter) {
    if (type == 0) {
      if (firstPassFilter != null) {
        if (firstFilters.contains(filter)) {
          firstFilters.remove(filter);
        }
        firstFilters.add(filter);

      } else firstPassFilter = filter;
      return;
    }

    if (type == 1 && secondPassFilter != null) {
      if (secondFilters.contains(filter)) {
        secondFilters.remove(filter);
      }
      secondFilters.add(filter);

    } else secondPassFilter = filter;
  }

  /**
   * An end before the start is raised to the start, so (5, 3) becomes the empty range [5, 5),
   * which isActive never matches.
   */
  public FxNodeBase(FxFilterBase filter, float stime, float etime) {
    startTime = stime;
    endTime = etime;

    if (etime < stime) endTime = stime;

    this.filter = filter;
    this.originalFilter = this.filter;
  }

  public FxNodeBase(FxFilterBase filter, float startTime, float endTime, int key) {
    this.startTime = startTime;
    this.endTime = endTime;

    if (endTime < startTime) this.endTime = startTime;

    this.filter = filter;
    this.originalFilter = this.filter;
    sortKey = key;
  }

  public float getStartTime() {
    return startTime;
  }

  public float getEndTime() {
    return endTime;
  }

  /**
   * Half-open range: the end time itself is already inactive.
   */
  public boolean isActive(float t) {
    return (t >= startTime && t < endTime);
  }

  public FxFilterBase getFilter() {
    return filter;
  }

  public FxFilterBase getOriginalFilter() {
    return originalFilter;
  }

  /**
   * Null is ignored, so the mix filter can be replaced but never cleared.
   */
  public void setFilter(FxFilterBase filter) {
    if (filter != null) this.filter = filter;
  }

  /**
   * maxShaderIndex only grows; storing null at the top index does not shrink it.
   */
  public void setPixelShader(int index, TextureInput pixelshader) {
    if (index >= MAX_PIXEL_SHADERS) {
      LogUtil.log(TAG, String.format("index参数超过界限：%d", MAX_PIXEL_SHADERS));
      return;
    }
    pixelShaders[index] = pixelshader;
    maxShaderIndex = Math.max(maxShaderIndex, index);
  }

  public TextureInput getPixelShader(int index) {
    return pixelShaders[index];
  }

  /**
   * The slot chooses which applyParameters pass forwards the value: 0 and 1 for the first chain,
   * 10, 100 and 11 for the second, while -1 forwards every slot.
   */
  public void addStringParameter(FxFilterBase owner, int slot, String key, String value) {
    FxStringParameter p = new FxStringParameter(key, value);
    p.setOwner(owner);
    p.setSlot(slot);
    children.add(p);
  }

  /**
   * Passes the string parameters of the given slot (all slots when negative) to their filters.
   */
  void applyParameters(int t) {
    int cnt = children.size();
    int i = 0;

    for (i = 0; i < cnt; i++) {
      FxParameter p = children.get(i);
      FxFilterBase f = p.getOwner();
      if (f == null) continue;

      // Parameters without an owner or of a non-string type are skipped.
      if ((p.getSlot() == t || t < 0) && p.getType() == ParameterType.String) {
        FxStringParameter sp = (FxStringParameter) p;
        f.setParameter(sp.getKey(), sp.getValue());
      }
    }

    if (filter == null) return;
  }

  /**
   * Times are made relative to the node start: with start 2000, end 5000 and timeMs 2500, the
   * filter gets end time 3000 and draws at 500.
   */
  public void render(float timeMs) {
    // Both early returns happen before isRendering is set, so setOnlyShow never waits on them.
    if (disabled) return;
    applyParameters(-1);
    if (filter == null) return;
    isRendering = true;
    float te = endTime - startTime;
    float new_timeMs = timeMs - startTime;
    
    // In only-show mode every sampler gets the same input and drawing is frozen at relative time
    // 0.
    if (onlyShowIndex >= 0 && maxShaderIndex > 0) {
      for (int i = 0; i <= maxShaderIndex; i++) {
        filter.setSampler(i, pixelShaders[onlyShowIndex]);
      }
      filter.setEndTime(te);
      filter.draw(0.f);
    } else {
      for (int i = 0; i <= maxShaderIndex; i++) {
        filter.setSampler(i, pixelShaders[i]);
      }
      filter.setEndTime(te);
      filter.draw(new_timeMs);
    }
    isRendering = false;
  }

  /**
   * Returns 0, 1 or 2 for whichever of firstBuffer, secondBuffer or tempBuffer holds the mixed
   * frame, or -1 when disabled or without a mix filter.
   */
  public int renderPasses(float timeMs,
               RenderTarget firstBuffer,
               RenderTarget secondBuffer,
               RenderTarget tempBuffer,
               RenderTarget firstTemp,
               RenderTarget secondTemp,
               RenderTarget tempCopy) {
    if (disabled) return -1;
    if (filter == null) return -1;
    isRendering = true;
    float te = endTime - startTime;
    float new_timeMs = timeMs - startTime;
    // p tracks the processed input 0 and p2 the processed input 1 as each stage replaces them with
    // its output texture.
    TextureInput p = pixelShaders[0];
    TextureInput p2 = pixelShaders[1];

    if (onlyShowIndex >= 0 && maxShaderIndex > 0) {
      p = pixelShaders[onlyShowIndex];
      p2 = pixelShaders[onlyShowIndex];
    }

    // Reordering these local arrays never changes the caller's references, which lets the identity
    // checks at the end find where the mix landed; the first chain draws into the temp targets,
    // the second chain and the mix into the source targets.
    RenderTarget[] srcTargets = {firstBuffer, secondBuffer, tempBuffer};
    RenderTarget[] tempTargets = {firstTemp, secondTemp, tempCopy};

    //process first
    Vector<FxFilterBase> filters = firstFilters;
    FxFilterBase filter = firstPassFilter;
    FxFilterBase aux = firstAuxFilter;

    // Showing input 1 makes the first chain run the second chain's pass and aux filters; only-show
    // mode then drops the aux stage either way.
    if (onlyShowIndex >= 0 && maxShaderIndex > 0) {
      if (onlyShowIndex == 1) {
        filter = secondPassFilter;
        aux = secondAuxFilter;
      }

      aux = null;
    }

    if (filter != null) {
      applyParameters(0);

      tempTargets[0].begin(false);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      filter.setEndTime(te);
      // Chain filters get the relative time as their start but draw with the absolute timeMs,
      // unlike the mix filter below.
      filter.setStartTime(new_timeMs);
      filter.setSampler(0, p);
      filter.draw(timeMs);
      tempTargets[0].end();

      // switch 0 <==> 2
      RenderTarget temp = tempTargets[0];
      // Moving the just-written target into slot 2 keeps it out of the next writes, which always
      // go to slot 0 or 1.
      tempTargets[0] = tempTargets[2];
      tempTargets[2] = temp;
      p = temp.getTexture();
    }

    // Filters ping-pong between slots 0 and 1: filter k writes slot k % 2 and reads slot (k - 1) %
    // 2, or p for k = 0. With three filters, f0 writes 0, f1 writes 1 from 0, f2 writes 0 from 1,
    // leaving the result in slot 0.
    if (filters.size() > 0) {
      // Slot -1 re-applies every parameter, including those meant for the second chain.
      applyParameters(-1);
      int findex = 0;
      int fcount = filters.size();
      int index = 0;

      while (findex < fcount) {
        index = findex % 2;
        tempTargets[index].begin(false);

        filter = filters.get(findex);
        filter.setEndTime(te);
        filter.setStartTime(new_timeMs);

        if (findex == 0) filter.setSampler(0, p);
        else filter.setSampler(0, tempTargets[(findex - 1) % 2].getTexture());

        filter.draw(timeMs);
        tempTargets[index].end();

        findex++;
      }

      index = (findex - 1) % 2;
      tempTargets[index].end();

      //switch 0 <==> 2
      RenderTarget temp = tempTargets[index];

      // The target holding the chain result is swapped into slot 2, freeing slots 0 and 1.
      if (index == 0) {
        tempTargets[0] = tempTargets[2];
        tempTargets[2] = temp;
      }

      //switch 1 <==> 2
      if (index == 1) {
        tempTargets[1] = tempTargets[2];
        tempTargets[2] = temp;
      }

      p = temp.getTexture();
    }

    if (aux != null) {
      applyParameters(1);

      tempTargets[0].begin(false);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

      aux.setEndTime(te);
      aux.setStartTime(new_timeMs);
      aux.setSampler(0, p);

      aux.draw(timeMs);
      tempTargets[0].end();

      // rotate: 0 -> 2, 1 -> 0, 2 -> 1
      RenderTarget temp = tempTargets[0];
      // The aux output moves to slot 2 and the previous slot 2 result moves to slot 1, staying out
      // of the next write to slot 0.
      tempTargets[0] = tempTargets[1];
      tempTargets[1] = tempTargets[2];
      tempTargets[2] = temp;
      p = temp.getTexture();
    }

    //process second
    filters = secondFilters;
    filter = secondPassFilter;
    aux = secondAuxFilter;

    // Mirror of the first chain: showing input 0 makes the second chain run the first chain's
    // filters, and aux is again dropped.
    if (onlyShowIndex >= 0 && maxShaderIndex > 0) {
      if (onlyShowIndex == 0) {
        filter = firstPassFilter;
        aux = firstAuxFilter;
      }

      aux = null;
    }

    if (filter != null) {
      applyParameters(10);

      // The second chain writes into the caller's own buffers, which is why the final slot 0 can
      // be any of the three.
      srcTargets[0].begin(false);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      filter.setEndTime(te);
      filter.setStartTime(new_timeMs);
      filter.setSampler(0, p2);

      filter.draw(timeMs);
      srcTargets[0].end();

      // switch 0 <==> 2
      RenderTarget temp = srcTargets[0];
      srcTargets[0] = srcTargets[2];
      srcTargets[2] = temp;
      p2 = temp.getTexture();
    }

    if (filters.size() > 0) {
      applyParameters(100);
      int findex = 0;
      int fcount = filters.size();
      int index = 0;

      while (findex < fcount) {
        index = findex % 2;
        srcTargets[index].begin(false);

        filter = filters.get(findex);
        filter.setEndTime(te);
        filter.setStartTime(new_timeMs);

        if (findex == 0) filter.setSampler(0, p2);
        else filter.setSampler(0, srcTargets[(findex - 1) % 2].getTexture());

        filter.draw(timeMs);
        srcTargets[index].end();

        findex++;
      }

      index = (findex - 1) % 2;
      srcTargets[index].end();

      //switch 0 <==> 2
      RenderTarget temp = srcTargets[index];

      if (index == 0) {
        srcTargets[0] = srcTargets[2];
        srcTargets[2] = temp;
      }

      //switch 1 <==> 2
      if (index == 1) {
        srcTargets[1] = srcTargets[2];
        srcTargets[2] = temp;
      }

      p2 = temp.getTexture();
    }

    if (aux != null) {
      applyParameters(11);

      srcTargets[0].begin(false);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

      aux.setEndTime(te);
      aux.setStartTime(new_timeMs);
      aux.setSampler(0, p2);

      aux.draw(timeMs);
      srcTargets[0].end();

      // rotate: 0 -> 2, 1 -> 0, 2 -> 1
      RenderTarget temp = srcTargets[0];
      srcTargets[0] = srcTargets[1];
      srcTargets[1] = srcTargets[2];
      srcTargets[2] = temp;
      p2 = temp.getTexture();
    }

    //clear mix buffer
    srcTargets[0].begin(false);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

    this.filter.setSampler(0, p);
    this.filter.setSampler(1, p2);

    for (int i = 2; i <= maxShaderIndex; i++) {
      this.filter.setSampler(i, pixelShaders[i]);
    }
    this.filter.setEndTime(te);
    this.filter.draw(new_timeMs);
    srcTargets[0].end();
    isRendering = false;
    // Example: with only a second pass filter, it draws into firstBuffer and the swap puts
    // tempBuffer in slot 0, so the mix lands in tempBuffer and 2 is returned; with no second-chain
    // stage the mix lands in firstBuffer and 0 is returned.
    if (srcTargets[0] == firstBuffer) return 0;

    if (srcTargets[0] == secondBuffer) return 1;

    if (srcTargets[0] == tempBuffer) return 2;

    return -1;
  }
}
