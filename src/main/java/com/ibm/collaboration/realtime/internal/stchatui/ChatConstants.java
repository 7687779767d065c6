/*
 * Holds the numeric ids of chat, audio, video, share and related activities, plus attribute type
 * codes, and converts in both directions between a MeetingTypes value and its list of activity
 * ids. getActivities expands a type into ids, adding chat when asked. getMeetingType reverses
 * this. For lists of more than one activity it guesses a type from the audio+video or
 * screen-share+whiteboard pairs, then calls getActivities to check that the guessed type covers
 * every id, and falls back to the collaboration type when it does not.
 */
package com.ibm.collaboration.realtime.internal.stchatui;

import com.lotus.sametime.core.constants.MeetingTypes;

import java.util.Vector;

/**
 * Definitions used by chat
 */
public class ChatConstants {

  // internal
  public static final int ST_CHAT_ACTIVITY = 37126;
  public static final int ST_AUDIO_ACTIVITY = 37123;
  public static final int ST_VIDEO_ACTIVITY = 37124;
  public static final int ST_AUDIOBRIDGE_ACTIVITY = 38101;
  public static final int ST_SCREEN_SHARE_ACTIVITY = 37122;
  public final static int ST_WHITEBOARD_ACTIVITY = 37121;
  public static final int ST_URL_PUSH_ACTIVITY = 37129;
  public static final int ST_QUESTION_AND_ANSWER_ACTIVITY = 37130;
  // Activity data attributes types
  public static final int MEETING_NAME = 9001;
  public static final int REQUESTED_ACTIVITIES = 9002;
  public static final int MEETING_KIND = 9004;
  public static final int MODERATOR = 9005;
  public static final int STARTING_TIME = 9006;
  public static final int INSTANT = 1;
  public static final int DB_SERVER_PORT = 8081;
  public static final int USER_STARTED_RESPONSE = 8;
  /**
   * The literal has its top bit set, so as a Java int this constant is negative.
   */
  public static final int ST_DECLINE_MEETING = 0x80000509; // STATUS code

  /**
   * Convert from MeetingType to Integer[] list of activities
   * 
   * @param type
   * @param isAddChat
   * @return Returns vector with activity ids
   */
  public static Vector<Integer> getActivities(MeetingTypes type, boolean isAddChat) {
    // A new Vector is built on every call; a type matching none of the branches returns it empty.
    Vector<Integer> actIds = new Vector<Integer>();

    // Types are compared with equals on type, so a null type throws NullPointerException.
    if (type.equals(MeetingTypes.ST_CHAT_MEETING))
      actIds.addElement(ST_CHAT_ACTIVITY);
    else if (type.equals(MeetingTypes.ST_AUDIO_MEETING)) {
      // When requested, chat is always added first, so the list reads chat followed by the type's
      // own activities.
      if (isAddChat) {
        actIds.addElement(ST_CHAT_ACTIVITY);
      }
      actIds.addElement(ST_AUDIO_ACTIVITY);
    } else if (type.equals(MeetingTypes.ST_AUDIOBRIDGE_MEETING)) {
      if (isAddChat) {
        actIds.addElement(ST_CHAT_ACTIVITY);
      }
      actIds.addElement(ST_AUDIOBRIDGE_ACTIVITY);
    } else if (type.equals(MeetingTypes.ST_VIDEO_MEETING)) {
      if (isAddChat) {
        actIds.addElement(ST_CHAT_ACTIVITY);
      }
      actIds.addElement(ST_AUDIO_ACTIVITY);
      actIds.addElement(ST_VIDEO_ACTIVITY);
    } else if (type.equals(MeetingTypes.ST_SHARE_MEETING)) {
      if (isAddChat) {
        actIds.addElement(ST_CHAT_ACTIVITY);
      }
      // Share also carries Q&A and URL push, which lets getMeetingType accept those ids alongside
      // a screen-share and whiteboard pair without falling back to collaboration.
      actIds.addElement(ST_SCREEN_SHARE_ACTIVITY);
      actIds.addElement(ST_WHITEBOARD_ACTIVITY);
      actIds.addElement(ST_QUESTION_AND_ANSWER_ACTIVITY);
      actIds.addElement(ST_URL_PUSH_ACTIVITY);
    } else if (type.equals(MeetingTypes.ST_COLLABORATION_MEETING)) {
      // Chat and collaboration include chat whatever isAddChat says.
      actIds.addElement(ST_CHAT_ACTIVITY);
      actIds.addElement(ST_AUDIO_ACTIVITY);
      actIds.addElement(ST_VIDEO_ACTIVITY);
      actIds.addElement(ST_SCREEN_SHARE_ACTIVITY);
      actIds.addElement(ST_WHITEBOARD_ACTIVITY);
      actIds.addElement(ST_QUESTION_AND_ANSWER_ACTIVITY);
      actIds.addElement(ST_URL_PUSH_ACTIVITY);
    }

    return actIds;
  }

  /**
   * Converts from a vector of activities [Integer[] ids] to MeetingType object
   * 
   * @param actIds
   * @return Returns MeetingType object
   */
  public static MeetingTypes getMeetingType(Vector<Integer> actIds) {
    // Stays null when a single remaining id has no match; for example a lone URL push id returns
    // null.
    MeetingTypes type = null;

    // The clone keeps the removal below from changing the caller's vector.
    @SuppressWarnings("unchecked")
    Vector<Integer> actCombo = (Vector<Integer>) actIds.clone();
    // ignore chat when it accompanies a single other activity
    if (actCombo.size() == 2 && actCombo.contains(ST_CHAT_ACTIVITY)) {
      // Only exactly two ids are trimmed, for example [chat, audio] becomes [audio] and maps to
      // audio; [chat, audio, video] keeps all three.
      actCombo.removeElement(ST_CHAT_ACTIVITY);
    }
    // An empty list goes to the else branch, finds no pair, leaves type null and so returns
    // collaboration.
    if (actCombo.size() == 1) {
      int id = actCombo.firstElement();
      if (id == ChatConstants.ST_CHAT_ACTIVITY) {
        type = MeetingTypes.ST_CHAT_MEETING;
      } else if (id == ChatConstants.ST_AUDIOBRIDGE_ACTIVITY) {
        type = MeetingTypes.ST_AUDIOBRIDGE_MEETING;
      } else if (id == ChatConstants.ST_AUDIO_ACTIVITY) {
        type = MeetingTypes.ST_AUDIO_MEETING;
      } else if (id == ChatConstants.ST_VIDEO_ACTIVITY) {
        type = MeetingTypes.ST_VIDEO_MEETING;
      } else if (id == ChatConstants.ST_WHITEBOARD_ACTIVITY || id == ChatConstants.ST_SCREEN_SHARE_ACTIVITY) {
        type = MeetingTypes.ST_SHARE_MEETING;
      }
    } else {
      boolean isVideo = false, isShare = false;

      // Example: [chat, audio, video] sets video, and getActivities(video, true) gives [chat,
      // audio, video], which contains them all, so video is returned.
      if ((actCombo.contains(ST_AUDIO_ACTIVITY) && actCombo.contains(ST_VIDEO_ACTIVITY))) {
        type = MeetingTypes.ST_VIDEO_MEETING;
        isVideo = true;
      }

      // If both pairs are present, this overwrites video with share, but isVideo and isShare
      // together then force collaboration below.
      if ((actCombo.contains(ST_SCREEN_SHARE_ACTIVITY) && actCombo.contains(ST_WHITEBOARD_ACTIVITY))) {
        type = MeetingTypes.ST_SHARE_MEETING;
        isShare = true;
      }
      // both video and share, an activity the matched type lacks, or no match: COLLABORATION_MEETING type
      if ((isVideo && isShare) || (type == null)
          || !getActivities(type, true).containsAll(actCombo)) {
        type = MeetingTypes.ST_COLLABORATION_MEETING;
      }
    }
    return type;
  }


}
