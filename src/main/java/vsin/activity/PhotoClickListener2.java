package vsin.activity;

import android.view.View;

/**
 * Opens the photo whose index is stored in the clicked view's tag.
 */
final class PhotoClickListener2
  implements android.view.View.OnClickListener
{

  PhotoClickListener2(A_ChoosePhoto a_choosephoto)
  {
    super();
    photo = a_choosephoto;
  }

  @Override
  public final void onClick(View v)
  {
    // The tag must be an Integer; any other tag throws ClassCastException, and null throws on
    // unboxing.
    A_ChoosePhoto.onRecentlyUsedImageClicked(photo, (Integer)v.getTag());
  }

  final A_ChoosePhoto photo;
}
