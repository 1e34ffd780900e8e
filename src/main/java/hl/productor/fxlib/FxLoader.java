/*
 * Parses a line-based text FX resource into a TrackRenderer. loadEffect checks a version on the
 * first line, then scans for PixelShader and Scene blocks. readScene hands each Node block to
 * readNode, which in turn hands each Mesh block to readMesh to build a Keyframe of vertices and
 * UVs. Every reader shares one stream and consumes lines up to and including its closing ">>>"
 * marker, so the caller's next readLine continues after the block. After parsing, the renderer's
 * buffers are allocated and the renderer returned.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.content.res.Resources;

import com.obsavel.videoeditor.tool.LogUtil;

import hl.productor.fxlib.filters.TrackRenderer;

import java.io.IOException;
import java.io.InputStream;

/**
 * FX file loader and parser.
 * Reads FX raw resources and builds a TrackRenderer from them.
 */
public class FxLoader {
  public static String TAG = "FxLoader";

  /**
   * Reads one line; the text is trimmed only when a newline ends it.
   */
  String readLine(InputStream istream) throws IOException {
    int b;
    String ln = "";
    b = istream.read();
    // Null is returned only when the stream is already at its end; an empty line comes back as "".
    if (b < 0) return null;
    while (b >= 0) {
      // Each byte becomes one char, so multibyte UTF-8 text is not decoded as characters; a
      // trailing carriage return is removed by trim.
      char ch = (char) b;
      if (ch == '\n') return ln.trim();
      ln += ch;
      b = istream.read();
    }
    return ln;
  }

  /**
   * Takes the third whitespace-separated token as the version, for example "a b 100" gives 100;
   * fewer than three tokens gives -1, and a non-numeric token throws NumberFormatException, which
   * loadEffect does not catch.
   */
  int parseVersion(String ln) {
    int i = 0;
    String[] strs = ln.split("\\s+");
    if (strs.length < 3) return -1;

    i = Integer.parseInt(strs[2]);
    return i;
  }

  /**
   * The opening marker was consumed by the caller; lines are joined with "\n" up to, but not
   * including, the ">>>PixelShader" marker.
   */
  void readPixelShader(InputStream istream, TrackRenderer filter) throws IOException {
    String ln = readLine(istream);
    String ps = "";

    while (!ln.equalsIgnoreCase(">>>PixelShader")) {
      ps += ln;
      ps += "\n";
      ln = readLine(istream);
    }

    filter.setPixelShader(ps);
  }


  /**
   * Builds one keyframe from "Time:" and "Number_Vertex:" entries plus optional vertex and UV
   * lists, ending at ">>>Mesh".
   */
  Keyframe readMesh(InputStream istream) throws IOException {
    Keyframe res = new Keyframe();

    String ln = readLine(istream);
    int index = 0;
    Track node = new Track();

    while (!ln.equalsIgnoreCase(">>>Mesh")) {
      String[] strs = ln.split("\\s+");

      // Lines with fewer than two tokens carry no key and value, so only the list markers below
      // can match them.
      if (strs.length < 2) {
      } else {
        if (strs[0].equalsIgnoreCase("Time:")) {
          res.time = Float.parseFloat(strs[1]);
        }

        if (strs[0].equalsIgnoreCase("Number_Vertex:")) {
          res.setVertexCount(Integer.parseInt(strs[1]));
        }
      }

      if (ln.equalsIgnoreCase("Vertex_List<<<")) {
        ln = readLine(istream);
        index = 0;

        // Each three-token line fills three consecutive slots, so the n-th vertex lands at indices
        // 3n to 3n+2; lines with another token count are skipped without advancing the index.
        while (!ln.equalsIgnoreCase(">>>Vertex_List")) {
          String[] strs2 = ln.split("\\s+");

          if (strs2.length != 3) {
          } else {
            res.setVertex(index++, Float.parseFloat(strs2[0]));
            res.setVertex(index++, Float.parseFloat(strs2[1]));
            res.setVertex(index++, Float.parseFloat(strs2[2]));
          }

          ln = readLine(istream);
        }
      }

      if (ln.equalsIgnoreCase("UV_List<<<")) {
        ln = readLine(istream);
        index = 0;

        // UV pairs fill 2n and 2n+1 the same way; the index restarts at zero for each list.
        while (!ln.equalsIgnoreCase(">>>UV_List")) {
          String[] strs2 = ln.split("\\s+");

          if (strs2.length != 2) {
          } else {
            res.setUv(index++, Float.parseFloat(strs2[0]));
            res.setUv(index++, Float.parseFloat(strs2[1]));
          }

          ln = readLine(istream);
        }
      }

      // After a list loop, ln holds its closing marker, so reading here moves on to the next mesh
      // line.
      ln = readLine(istream);
    }

    return res;
  }

  /**
   * Collects a node's name, numeric ID and its keyframes in file order until ">>>Node".
   */
  Track readNode(InputStream istream) throws IOException {
    String ln = readLine(istream);
    Track node = new Track();

    while (!ln.equalsIgnoreCase(">>>Node")) {
      String[] strs = ln.split("\\s+");

      if (strs.length < 2) {
      } else {
        if (strs[0].equalsIgnoreCase("Name:")) {
          node.name = strs[1];
        }

        if (strs[0].equalsIgnoreCase("ID:")) {
          node.id = Integer.parseInt(strs[1]);
        }
      }

      if (ln.equalsIgnoreCase("Mesh<<<")) {
        Keyframe kf = readMesh(istream);

        if (kf != null) node.keyframes.add(kf);
      }

      ln = readLine(istream);
    }

    return node;
  }

  /**
   * Each Node block becomes a track added to the renderer in file order.
   */
  void readScene(InputStream istream, TrackRenderer filter) throws IOException {
    String ln = readLine(istream);

    while (!ln.equalsIgnoreCase(">>>Scene")) {
      if (ln.equalsIgnoreCase("Node<<<")) {
        Track node = readNode(istream);

        if (node != null) {
          filter.addTrack(node);
        }
      }

      ln = readLine(istream);
    }
  }

  /**
   * Load an FX effect from raw resource and return the constructed TrackRenderer.
   */
  public TrackRenderer loadEffect(Context context, int fxResId) {
    // Created before reading, so a missing resource or an I/O error still yields this renderer
    // with whatever was parsed.
    TrackRenderer res = new TrackRenderer();

    try {
      InputStream istream = context.getResources().openRawResource(fxResId);

      String ln = readLine(istream);
      int ver = this.parseVersion(ln);

      // Accepts versions 0 to 100 inclusive; a mismatch is the only path that returns null.
      if (ver < 0 || ver > 100) {
        LogUtil.log(TAG, "Fx file version is not match(100).");
        return null;
      }

      // The header line is tested on the first pass too; block readers consume through their
      // closing marker before this loop reads on.
      while (ln != null) {
        if (ln.equalsIgnoreCase("PixelShader<<<")) {
          this.readPixelShader(istream, res);
        }

        if (ln.equalsIgnoreCase("Scene<<<")) {
          this.readScene(istream, res);
        }

        ln = readLine(istream);
      }

      istream.close();

    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }


    // Runs on every path that does not return null, including after a caught exception.
    res.allocateBuffers();
    return res;
  }
}
