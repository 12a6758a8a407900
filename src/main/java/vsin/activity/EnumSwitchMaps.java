/*
 * Holds lookup tables that turn an enum constant into a small case number, one table each for
 * FileResultCode, ProcessingStatus and GroupType. Each table is indexed by the constant's ordinal
 * and holds 1 to n in the order the constants are listed here; a slot never set stays 0. All three
 * are filled once in the static block when the class is first used. Each assignment sits in its
 * own try, so a constant that is missing at run time leaves its slot 0 instead of failing class
 * setup.
 */
package vsin.activity;

import common.vsin.entity.groups.GroupType;
import common.vsin.managers.files.FileResultCode;
import common.vsin.managers.opeapi.ProcessingStatus;

/**
 * Only the static tables are used; the package-private constructor makes no state.
 */
final class EnumSwitchMaps
{

  EnumSwitchMaps()
  {
  }

  /**
   * Sized by the number of constants at run time, so indexing by any constant's ordinal stays in
   * range even if constants are added or reordered.
   */
  static final int fileResultCodeSwitchMap[] = new int[FileResultCode.values().length];
  /**
   * Final and assigned once in the static block, after the file result table is filled.
   */
  static final int processingStatusSwitchMap[];
  static final int groupTypeSwitchMap[];

  /**
   * The order matters: each table is created just before its assignments, which would fail on a
   * null array otherwise.
   */
  static 
  {
    // NoSuchFieldError is thrown when the named constant is absent from the enum at run time;
    // catching it keeps the other slots filled.
    try
    {
      fileResultCodeSwitchMap[FileResultCode.ER_CONNECTION_PROBLEMS.ordinal()] = 1;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      fileResultCodeSwitchMap[FileResultCode.ER_INTERNAL.ordinal()] = 2;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      fileResultCodeSwitchMap[FileResultCode.ER_SAVING_TO_EXTERNAL_STORAGE.ordinal()] = 3;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      // With four constants mapped, a FileResultCode added later gets 0 and matches none of the
      // cases 1 to 4.
      fileResultCodeSwitchMap[FileResultCode.SUCCESFULL.ordinal()] = 4;
    }
    catch(NoSuchFieldError nofielderror) { }
    // Nineteen statuses get case numbers 1 to 19; any other status reads 0.
    processingStatusSwitchMap = new int[ProcessingStatus.values().length];
    try
    {
      // The states run 1 to 10, from SUCCESFULL through GARBAGE_COLLECTION, and the error statuses
      // follow as 11 to 19.
      processingStatusSwitchMap[ProcessingStatus.SUCCESFULL.ordinal()] = 1;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.PROGRESS.ordinal()] = 2;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.START_OPEAPI_PROCESSING.ordinal()] = 3;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.STATE_IMAGE_BEGIN_TO_UPLOAD_TO_TEMP_SERVER.ordinal()] = 4;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.STATE_IMAGE_UPLOADED_TO_TEMP_SERVER.ordinal()] = 5;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.STATE_ALL_IMAGES_UPLOADED_TO_TEMP_SERVER.ordinal()] = 6;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.STATE_QUEUED_REQUEST.ordinal()] = 7;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.STATE_GET_RESULT_REQUEST.ordinal()] = 8;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.STATE_DOWNLOAD_REQUEST.ordinal()] = 9;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.GARBAGE_COLLECTION.ordinal()] = 10;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      // ER_IMAGE_FILE_ACCESS_ERROR is the first error status, case 11; ER_CUSTOM, the last, is 19.
      processingStatusSwitchMap[ProcessingStatus.ER_IMAGE_FILE_ACCESS_ERROR.ordinal()] = 11;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.ER_UPLOAD_IMAGE_ERROR.ordinal()] = 12;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.ER_WRONG_UPLOADED_IMAGE_URL.ordinal()] = 13;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.ER_OBTAIN_SESSION_ERROR.ordinal()] = 14;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.ER_SERVER_API_ERROR.ordinal()] = 15;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.ER_PARSING_SERVER_API_RESPONSE_ERROR.ordinal()] = 16;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.ER_CONNECTION_REFUSED_BY_SERVER_ERROR.ordinal()] = 17;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.ER_GENERAL_CONNECTION_ERROR.ordinal()] = 18;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      processingStatusSwitchMap[ProcessingStatus.ER_CUSTOM.ordinal()] = 19;
    }
    catch(NoSuchFieldError nofielderror) { }
    // Only four group types are mapped; any other type reads 0.
    groupTypeSwitchMap = new int[GroupType.values().length];
    try
    {
      // CARICATURE is case 1, then ANIMALS 2, BACKGROUND_EFFECTS 3 and STYLIZED 4.
      groupTypeSwitchMap[GroupType.CARICATURE.ordinal()] = 1;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      groupTypeSwitchMap[GroupType.ANIMALS.ordinal()] = 2;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      groupTypeSwitchMap[GroupType.BACKGROUND_EFFECTS.ordinal()] = 3;
    }
    catch(NoSuchFieldError nofielderror) { }
    try
    {
      groupTypeSwitchMap[GroupType.STYLIZED.ordinal()] = 4;
    }
    catch(NoSuchFieldError nofielderror) { }
  }
}
