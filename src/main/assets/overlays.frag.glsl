#extension GL_OES_EGL_image_external : require
precision mediump float;

uniform samplerExternalOES camTexture;
uniform sampler2D MyTexture1;
uniform sampler2D MyTexture2;
varying vec2 v_CamTexCoordinate;
varying vec2 v_TexCoordinate;

void main() {
    vec4 camera = texture2D(camTexture, v_CamTexCoordinate);
    vec2 overlayCoordinate = vec2(v_TexCoordinate.x, 1.0 - v_TexCoordinate.y);
    vec4 hud = texture2D(MyTexture1, overlayCoordinate);
    vec4 logo = texture2D(MyTexture2, overlayCoordinate);
    vec4 color = mix(camera, logo, logo.a * 0.5);
    gl_FragColor = mix(color, hud, hud.a);
}
