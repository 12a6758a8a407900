package vsin.activity;

import common.vsin.entity.groups.GroupType;
import common.vsin.managers.files.FileResultCode;
import common.vsin.managers.opeapi.ProcessingStatus;

final class EnumSwitchMaps2
{

  EnumSwitchMaps2()
  {
  }

  /**
   * Each array maps an enum ordinal to a case number starting at 1, so a switch over the enum
   * works on ints; slots left at 0 fall to no case.
   */
  static final int $SwitchMap$common$vsin$managers$files$FileSaveResult[] = new int[FileResultCode.values().length];
  static final int $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[];
  static final int $SwitchMap$common$vsin$entity$groups$EffectGroup[];

  /**
   * Arrays are filled once at class load; every later switch reads the same table.
   */
  static 
  {
    // Each entry is guarded separately so that a constant missing from the enum at run time leaves
    // only its own slot at 0 instead of failing the whole class.
    try
    {
      $SwitchMap$common$vsin$managers$files$FileSaveResult[FileResultCode.ER_CONNECTION_PROBLEMS.ordinal()] = 1;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$files$FileSaveResult[FileResultCode.ER_INTERNAL.ordinal()] = 2;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$files$FileSaveResult[FileResultCode.ER_SAVING_TO_EXTERNAL_STORAGE.ordinal()] = 3;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      // With four constants mapped, a FileSaveResult added later gets 0 and matches none of the
      // cases 1 to 4.
      $SwitchMap$common$vsin$managers$files$FileSaveResult[FileResultCode.SUCCESFULL.ordinal()] = 4;
    }
    catch(NoSuchFieldError nofielderror) { }
    // Sized from values().length, so the table always has one slot per current ProcessingStatus
    // constant, mapped or not.
    $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus = new int[ProcessingStatus.values().length];
    try
    {
      // Numbers follow the order of the cases below, not the enum's declaration order: SUCCESFULL
      // is 1 here whatever its ordinal.
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.SUCCESFULL.ordinal()] = 1;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.PROGRESS.ordinal()] = 2;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.START_OPEAPI_PROCESSING.ordinal()] = 3;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.STATE_IMAGE_BEGIN_TO_UPLOAD_TO_TEMP_SERVER.ordinal()] = 4;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.STATE_IMAGE_UPLOADED_TO_TEMP_SERVER.ordinal()] = 5;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.STATE_ALL_IMAGES_UPLOADED_TO_TEMP_SERVER.ordinal()] = 6;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.STATE_QUEUED_REQUEST.ordinal()] = 7;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.STATE_GET_RESULT_REQUEST.ordinal()] = 8;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.STATE_DOWNLOAD_REQUEST.ordinal()] = 9;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.GARBAGE_COLLECTION.ordinal()] = 10;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.ER_IMAGE_FILE_ACCESS_ERROR.ordinal()] = 11;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.ER_UPLOAD_IMAGE_ERROR.ordinal()] = 12;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.ER_WRONG_UPLOADED_IMAGE_URL.ordinal()] = 13;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.ER_OBTAIN_SESSION_ERROR.ordinal()] = 14;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.ER_SERVER_API_ERROR.ordinal()] = 15;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.ER_PARSING_SERVER_API_RESPONSE_ERROR.ordinal()] = 16;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.ER_CONNECTION_REFUSED_BY_SERVER_ERROR.ordinal()] = 17;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.ER_GENERAL_CONNECTION_ERROR.ordinal()] = 18;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      // ER_CUSTOM is the last of nineteen entries; a new status needs its own entry here or it
      // reads as 0.
      $SwitchMap$common$vsin$managers$opeapi$ProcessingStatus[ProcessingStatus.ER_CUSTOM.ordinal()] = 19;
    }
    catch(NoSuchFieldError nofielderror) { }
    // Built after the ProcessingStatus table; the order among tables does not matter because none
    // reads another.
    $SwitchMap$common$vsin$entity$groups$EffectGroup = new int[GroupType.values().length];
    try
    {
      $SwitchMap$common$vsin$entity$groups$EffectGroup[GroupType.CARICATURE.ordinal()] = 1;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$entity$groups$EffectGroup[GroupType.ANIMALS.ordinal()] = 2;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$entity$groups$EffectGroup[GroupType.BACKGROUND_EFFECTS.ordinal()] = 3;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      $SwitchMap$common$vsin$entity$groups$EffectGroup[GroupType.STYLIZED.ordinal()] = 4;
    }
    catch(NoSuchFieldError nofielderror) { }
  }
}
