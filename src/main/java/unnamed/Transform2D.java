/*
 * Holds transform values sampled from interpolators at time t and applies them to a point. The
 * setters fill scale, translation and rotation from CurveInterpolator rates or SplineSet slopes,
 * and setRotationKeyframes also takes skew from the SplineSet value. transformPoint then adds the
 * combined offset to the coordinates already in target and writes them back.
 */
package unnamed;

import androidx.constraintlayout.motion.widget.SplineSet;

public class Transform2D {
  float scaleX , scaleY, rotation, translateX, translateY, skew;
  /**
   * u and v map from 0..1 to -1..1, so 0 gives -1, 0.5 gives 0 and 1 gives 1. For example, u = 1
   * with scaleX 2, no translation and no rotation adds 2 to target[0].
   */
  public void transformPoint(float u,float v,int w,int h,float[] target){
    float cx = target[0];
    float cy = target[1];

    //object space
    u = (u-0.5f)*2f;
    v = (v-0.5f)*2f;
    cx += translateX;
    cy += translateY;

    //scale
    cx += scaleX * u;
    cy += scaleY * v;
    //rotate
    float thetaRad2 = (float)Math.toRadians(skew);
    float thetaRad = (float)Math.toRadians(rotation);

    cx += thetaRad*(float)(-w*u*Math.sin(thetaRad2) - Math.cos(thetaRad2)*(h*v));
    cy += thetaRad*(float)(w*u*Math.cos(thetaRad2) - h*v*Math.sin(thetaRad2));
    target[0] = cx;
    target[1] = cy;
  }
  /**
   * Clears five fields, and skew keeps its value.
   */
  public void reset(){
    rotation = translateX = translateY = scaleX = scaleY = 0;
  }
  /**
   * A null interpolator keeps the field's previous value. Each setter below follows the same rule.
   */
  public void setRotation(CurveInterpolator rotInter, float t){
    if(rotInter!=null)
      rotation = rotInter.rateAt(t);
  }
  public void setRotationKeyframes(SplineSet rotInter, float t){
    if(rotInter!=null) {
      rotation = rotInter.getSlope(t);
      skew = rotInter.get(t);
    }
  }
  public void setScale(CurveInterpolator sxInterpolator, CurveInterpolator syInterpolator, float t){
    if(sxInterpolator!=null)
      scaleX = sxInterpolator.rateAt(t);
    if(syInterpolator!=null)
      scaleY = syInterpolator.rateAt(t);
  }
  public void setScaleKeyframes(SplineSet sxInterpolator, SplineSet syInterpolator, float t){
    if(sxInterpolator!=null)
      scaleX = sxInterpolator.getSlope(t);
    if(syInterpolator!=null)
      scaleY = syInterpolator.getSlope(t);
  }
  public void setTranslation(CurveInterpolator txInterpolator, CurveInterpolator tyInterpolator, float t){
    if(txInterpolator!=null)
      translateX = txInterpolator.rateAt(t);
    if(tyInterpolator!=null)
      translateY = tyInterpolator.rateAt(t);
  }
  public void setTranslationKeyframes(SplineSet txInterpolator, SplineSet tyInterpolator, float t){
    if(txInterpolator!=null)
      translateX = txInterpolator.getSlope(t);
    if(tyInterpolator!=null)
      translateY = tyInterpolator.getSlope(t);
  }
}
