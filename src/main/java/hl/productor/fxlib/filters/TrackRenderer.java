/*
 * Draws animated triangle meshes over the filter inputs. Each Track holds keyframes of vertex
 * positions and texture coordinates; every frame, the two keyframes around the normalized time are
 * blended into shared direct buffers and drawn with the track's texture. Callers add tracks, then
 * call allocateBuffers so the buffers fit the largest first keyframe, and set the shader source
 * before rendering. With no tracks, the program draws only a quad.
 */
package hl.productor.fxlib.filters;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import hl.productor.fxlib.FxFilterBase;
import hl.productor.fxlib.Keyframe;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Track;

public class TrackRenderer extends FxFilterBase {
    String shaderSource = "";
    Vector<Track> tracks = new Vector<Track>();
    QuadMesh quad = new QuadMesh(2.0f, 2.0f);
    ShaderProgram program = new ShaderProgram();
    FloatBuffer vertexBuffer = null;
    FloatBuffer texCoordBuffer = null;
    /**
     * maxVertexCount sizes the buffers; filledVertexCount is written by fillBuffers and tells
     * drawTrack how many vertices to draw.
     */
    int maxVertexCount = 0;
    int filledVertexCount = 0;

    public void setShaderSource(String source) {
        shaderSource = source;
        program.setSource(shaderSource);
    }

    /**
     * Tracks with no keyframes are rejected with -1; otherwise the return value is the new track
     * count, so the first track gets 1. Only the first keyframe's vertexCount feeds the buffer
     * size.
     */
    public int addTrack(Track track) {
        if (track.keyframes.size() <= 0) {
            return -1;
        } else {
            tracks.add(track);
            maxVertexCount = Math.max(maxVertexCount, track.keyframes.get(0).vertexCount);
            return tracks.size();
        }
    }

    @Override
    public void setParameter(String key, String data) {

    }

    /**
     * Allocate a set of buffers big enough to hold vertex and texture coordinate data.
     */
    public void allocateBuffers() {
        // Each vertex takes three 4-byte floats for position and two for texture coordinates, so 6
        // vertices need 72 and 48 bytes. Call this after the last addTrack, since fillBuffers
        // writes into these buffers.
        vertexBuffer = ByteBuffer.allocateDirect(maxVertexCount * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer = ByteBuffer.allocateDirect(maxVertexCount * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Fill vertex and texture coordinate buffers so they can be used to render.
     *
     * @param timeElapsed animation time for ths frame
     * @param track       the track to render
     */
    void fillBuffers(float timeElapsed, Track track) {
        int vertexCount;
        int i;
        // A single keyframe is copied unchanged. Absolute put calls leave each buffer's position
        // at 0, where the attribute pointers start reading.
        if (track.keyframes.size() == 1) {
            int vertexBase;
            Keyframe curKeyframe = track.keyframes.get(0);
            vertexCount = curKeyframe.vertexCount;
            filledVertexCount = vertexCount;
            for (i = 0; i < vertexCount; i++) {
                vertexBase = i * 3;
                vertexBuffer.put(vertexBase, curKeyframe.vertices.get(vertexBase));
                vertexBuffer.put(vertexBase + 1, curKeyframe.vertices.get(vertexBase + 1));
                vertexBuffer.put(vertexBase + 2, curKeyframe.vertices.get(vertexBase + 2));
                texCoordBuffer.put(i * 2, curKeyframe.texCoords.get(i * 2));
                texCoordBuffer.put(i * 2 + 1, curKeyframe.texCoords.get(i * 2 + 1));
            }
        } else {
            int keyframeCount = track.keyframes.size();
            // Finds the first keyframe after index 0 whose time reaches timeElapsed and blends it
            // with the one before it. If none qualifies, nothing is written, and the buffers and
            // filledVertexCount keep their previous contents.
            for (i = 1; i < keyframeCount; i++) {
                Keyframe curKeyframe = track.keyframes.get(i);
                if (curKeyframe.time >= timeElapsed) {
                    Keyframe prevKeyframe = track.keyframes.get(i - 1);
                    vertexCount = prevKeyframe.vertexCount;
                    filledVertexCount = vertexCount;
                    float dt = curKeyframe.time - prevKeyframe.time;
                    // Example: prev at 0.2, cur at 0.6 and timeElapsed 0.3 give alpha 0.25, so
                    // each value is 0.75 of prev plus 0.25 of cur.
                    float alpha = (timeElapsed - prevKeyframe.time) / dt;
                    for (int j = 0; j < vertexCount; j++) {
                        vertexBuffer.put(j * 3, curKeyframe.vertices.get(j * 3) * alpha + prevKeyframe.vertices.get(j * 3) * (1.0f - alpha));
                        vertexBuffer.put(j * 3 + 1, curKeyframe.vertices.get(j * 3 + 1) * alpha + prevKeyframe.vertices.get(j * 3 + 1) * (1.0f - alpha));
                        vertexBuffer.put(j * 3 + 2, curKeyframe.vertices.get(j * 3 + 2) * alpha + prevKeyframe.vertices.get(j * 3 + 2) * (1.0f - alpha));
                        texCoordBuffer.put(j * 2, curKeyframe.texCoords.get(j * 2) * alpha + prevKeyframe.texCoords.get(j * 2) * (1.0f - alpha));
                        texCoordBuffer.put(j * 2 + 1, curKeyframe.texCoords.get(j * 2 + 1) * alpha + prevKeyframe.texCoords.get(j * 2 + 1) * (1.0f - alpha));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Draw a track.
     *
     * @param timeElapsed animation time
     * @param track       the track to render
     */
    void drawTrack(float timeElapsed, Track track) {
        fillBuffers(timeElapsed, track);
        // Attribute 1 takes three floats per vertex and attribute 2 takes two, both tightly packed
        // (stride 0); every three vertices form one triangle.
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glEnableVertexAttribArray(2);
        GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, filledVertexCount);
    }

    @Override
    protected void applyTime(float time) {
        // Keyframe times are compared on this normalized scale: time 1.5 with endTime 3 gives 0.5.
        float timeElapsed = time / endTime;
        program.begin();
        program.setEndTime(endTime);
        program.setTime(time);
        program.setTexture(0, slots[0]);
        program.setTexture(1, slots[1]);
        if (tracks.size() <= 0) {
            quad.draw();
        } else {
            int trackCount = tracks.size();
            for (int i = 0; i < trackCount; i++) {
                Track track = tracks.get(i);
                program.bindTexture(track.texture);
                drawTrack(timeElapsed, track);
            }
        }
        program.end();
    }
}
