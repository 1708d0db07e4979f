uniform mat4 camTextureTransform;
attribute vec4 camTexCoordinate;
attribute vec4 position;
varying vec2 v_CamTexCoordinate;
varying vec2 v_TexCoordinate;

void main() {
    v_CamTexCoordinate = (camTextureTransform * camTexCoordinate).xy;
    v_TexCoordinate = camTexCoordinate.xy;
    gl_Position = position;
}
