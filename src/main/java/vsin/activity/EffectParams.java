package vsin.activity;

import java.util.ArrayList;

import common.vsin.entity.EffectType;
import common.vsin.entity.ImageForEffect;

/**
 * What the result screen processes: the effect's type and caricature level, and the selected
 * images. In the alternative mode the result is a description rather than an image.
 */
final class EffectParams
{
  boolean alternativeMode = false;
  /**
   * This is only the default; onCreate sets the type and level from the effect when one is found.
   */
  EffectType effectType = EffectType.TEMPLATE_FUNNY;
  int levelId = 0;
  final ArrayList<ImageForEffect> sourceImages = new ArrayList<ImageForEffect>();
}
