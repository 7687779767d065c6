/*
 * Holds one routing rule that names a preferred endpoint, an alternate endpoint and two no-answer
 * fallback endpoints with wait times. It also holds the tests that decide when the rule applies:
 * presence status, caller, and a weekday or date window with a time-of-day window. A rule is built
 * from plain values, from an XML condition element or from a token stream; the XML and token paths
 * end in validateSUTValues. A time window is kept both as a compact timerange string and as split
 * weekday/date/time fields, which parseTimerange and updateTimerange keep in step. isApplicable
 * evaluates the tests against the current time and community status, and writeXmlValues serializes
 * the rule back.
 */
package com.ibm.collaboration.realtime.telephony.sti.preferences;

import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointCondition;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extends EndpointCondition with the subclass state. isEndpointUsed, replaceEndpointKey,
 * validateEndpoints and writeXmlValues each add the two no-answer keys to the parent's handling of
 * the preferred and alternate keys.
 */
public class SUTEndpointCondition extends EndpointCondition {
 /**
  * Every FINE trace in this class is guarded by isLoggable, so its message strings are only built
  * when that level is enabled.
  */
 private static final Logger _logger = 
      Logger.getLogger(SUTEndpointCondition.class.getPackage().getName());
      
  /**
   * Integer status codes stored in _status; each code from 0 to 7 pairs with the _TEXT constant of
   * the same name, and mapStatusToInt and mapStatusToXml convert between the two forms.
   */
  public static final int STATUS_ANY = 0;
  public static final int STATUS_OFFLINE = 1;
  public static final int STATUS_AVAILABLE = 2;
  public static final int STATUS_AWAY = 3;
  public static final int STATUS_IN_MEETING = 4;
  public static final int STATUS_DND = 5;
  public static final int STATUS_ONLINE = 6;
  public static final int STATUS_MOBILE_ANY = 7;
  /**
   * mapStatusToInt returns this for text it does not recognise; isStatusEqual never matches it,
   * and updateStatus turns it into STATUS_ANY.
   */
  public static final int STATUS_UNKNOWN = -1;
  public static final String STATUS_ANY_TEXT = "any";
  public static final String STATUS_OFFLINE_TEXT = "offline";
  public static final String STATUS_AVAILABLE_TEXT = "available";
  public static final String STATUS_AWAY_TEXT = "away";
  public static final String STATUS_IN_MEETING_TEXT = "inMeeting";
  public static final String STATUS_DND_TEXT = "dnd";
  public static final String STATUS_ONLINE_TEXT = "online";
  public static final String STATUS_UNKNOWN_TEXT = "unknown";
  public static final String STATUS_MOBILE_ANY_TEXT = "mobileAny";
  /**
   * getKey returns this for every default condition, whatever its location, status or time values,
   * so there is one key for default conditions.
   */
  public static final String DEFAULT_CONDITION_KEY = "SUT_DEFAULT_EC";
  /**
   * Marks a _caller value as a person ID rather than phone number text; processContactElement adds
   * it when reading XML and addCallerIdElements strips it before looking the person up.
   */
  public static final String PERSON_ID_PREFIX = "pid:";
  /**
   * Used for a new condition and for a no-answer element that has no seconds attribute.
   */
  private static final int NO_ANSWER_SECONDS_DEFAULT = 10;
  /**
   * Exposed through getXmlVersionNumber; nothing else in this class reads it.
   */
  private static final String XML_VERSION_NUMBER = "1.0";
  private static final String ATTRIB_NO_ANSWER_SECONDS = "seconds";
  /**
   * Carries _timeZoneOffset in milliseconds on the timeZone element, as returned by
   * TimeZone.getOffset.
   */
  private static final String ATTRIB_TIME_ZONE_OFFSET = "offset";
  private static final String ELEMENT_STATUS = "status";
  private static final String ELEMENT_IS_DEFAULT = "isDefault";
  private static final String ELEMENT_IS_ENABLED = "isEnabled";
  private static final String ELEMENT_NO_ANSWER_ENDPOINT = "noAnswerEndpoint";
  private static final String ELEMENT_NO_ANSWER_ENDPOINT2 = "noAnswerEndpoint2";
  /**
   * The caller element stores _caller verbatim, while callerId is a structured contact-or-number
   * form; the XML constructor reads callerId only when no caller element is present.
   */
  private static final String ELEMENT_CALLER = "caller";
  private static final String ELEMENT_TIMERANGE = "timerange";
  private static final String ELEMENT_TIME_ZONE = "timeZone";
  private static final String ELEMENT_CALLER_ID = "callerId";
  private static final String ELEMENT_CONTACT = "contact";
  private static final String ELEMENT_USERID = "userId";
  private static final String ELEMENT_COMMUNITY = "community";
  private static final String ELEMENT_NUMBER = "number";
  private static final String ATTRIB_DISPLAY_VALUE = "displayValue";
  /**
   * timeDate and its weekdays, dates and times children are the expanded form of the compact
   * timerange string.
   */
  private static final String ELEMENT_TIME_DATE = "timeDate";
  private static final String ELEMENT_DATES = "dates";
  private static final String ELEMENT_TIMES = "times";
  private static final String ELEMENT_WEEKDAYS = "weekdays";
  private static final String ATTRIB_DELETE_WHEN_EXPIRED = "deleteWhenExpired";
  /**
   * Joins start and end in the dates and times elements, e.g. times "0900-1700";
   * processTimeDateElement splits on the same character.
   */
  private static final String START_END_DELIMITER = "-";
  
  /**
   * Null means the rule is not tied to a caller. A non-null value is either PERSON_ID_PREFIX plus
   * a person ID or phone number text, and any non-null value makes isApplicable return false.
   */
  private String _caller = null;
  private boolean _isDefault = false;
  /**
   * Starts true; isEnabled reports a default condition as enabled even when this is false.
   */
  private boolean _isEnabled = true;
  /**
   * Fallback endpoint keys, each paired with the seconds held in _noAnswerSeconds or
   * _noAnswerSeconds2; null means no fallback at that level.
   */
  private String _noAnswerEndpointKey = null;
  private String _noAnswerEndpointKey2 = null;
  private int _noAnswerSeconds = NO_ANSWER_SECONDS_DEFAULT;
  private int _noAnswerSeconds2 = NO_ANSWER_SECONDS_DEFAULT;
  /**
   * 0 is STATUS_ANY, so a condition matches every presence status until a status is set.
   */
  private int _status = 0;
  /**
   * Compact time window string in the format described above parseTimerange. getKey and
   * isDateTimeConditionMatch read this string, not the split fields below.
   */
  private String _timerange = null;
  /**
   * Recorded for serialization when a timerange is set; the offset is in milliseconds and is not
   * consulted by isDateTimeConditionMatch.
   */
  private String _timeZoneId = null;
  private int _timeZoneOffset = 0;
  
  // Date/time condition properties.
  private boolean _deleteWhenExpired = false;
  /**
   * Split form of the time window: dates as yyyyMMdd, times as HHmm, and weekdays as digits with 1
   * for Sunday through 7 for Saturday, so "24" means Monday and Wednesday.
   */
  private String _startDate = null;
  private String _endDate = null;
  private String _startTime = null;
  private String _endTime = null;
  private String _weekdays = null;
  
  
  /**
   * Creates a new endpoint condition using the specified values.
   */
  public SUTEndpointCondition(int status, String locationName,
    String preferredEndpointKey, String alternateEndpointKey)
  {
    // This path does not run validateSUTValues, so duplicate endpoints are not removed here; both
    // no-answer keys start null.
    super(locationName, preferredEndpointKey, alternateEndpointKey);
    setStatus(status);
  }
  
  
  /**
   * Creates the default endpoint condition for the given endpoint.
   */
  public SUTEndpointCondition(String endpointKey)
  {
    // Passes the fixed location name "$*$" with no alternate endpoint. _isDefault makes getKey
    // return DEFAULT_CONDITION_KEY and makes isEnabled report true.
    super("$*$", endpointKey, null);
    setStatus(STATUS_ANY);
    _isDefault = true;
  }

  /**
   * Creates a new endpoint condition reading the values from the given
   * XML element node.
   * @param condition_elem 
   */
  public SUTEndpointCondition(Node condition_elem)
  {
    // The parent constructor handles the element first; the loop below picks out only the children
    // this subclass knows and skips text and comment nodes.
    super(condition_elem);
    // Parse subelements of <condition> element. The order of the child elements
    // is not guaranteed, so call getNodeName() and check the value to see what
    // the next child is.
    NodeList children = condition_elem.getChildNodes();
    
    // callerId and timeDate are held until every child has been seen, because whether they are
    // used depends on caller or timerange elements that may come later.
    Node contactNode = null;
    Node dateTimeNode = null;
    
    // For each child element that is not specifically processed here, just set
    // the appropriate value.
    for (int i = 0; i < children.getLength(); i++)
    {
      Node childNode = children.item(i);
      if (Node.ELEMENT_NODE == childNode.getNodeType())
      {
        String name = childNode.getNodeName();
        String value = getElementValue(childNode);
  
        if (ELEMENT_STATUS.equals(name))
        {
          // Unrecognised or missing text gives STATUS_UNKNOWN, which this path keeps as it is, so
          // the condition then fails every status test except in toString.
          _status = mapStatusToInt(value);
        }
        else if (ELEMENT_IS_DEFAULT.equals(name))
        {
          // Boolean.valueOf gives true only for "true" in any letter case; any other text,
          // including null, gives false.
          _isDefault = Boolean.valueOf(value).booleanValue();
        }
        else if (ELEMENT_IS_ENABLED.equals(name))
        {
          _isEnabled = Boolean.valueOf(value).booleanValue();
        }
        else if (ELEMENT_CALLER.equals(name))
        {
          _caller = value;
        }
        else if (ELEMENT_CALLER_ID.equals(name))
        {
          // This element should only be present if the 'caller' element is not.
          // It may contain a <contact> or <number> child element that identifies
          // a person or a phone number. This SUT endpoint condition should
          // only apply if the call's caller matches one of these specified values.
          contactNode = childNode;
        }
        else if (ELEMENT_TIME_DATE.equals(name))
        {
          // This element should only be present if the 'timerange' element is
          // not. It contains three child elements:
          // <weekdays>, <dates> and <times>. This SUT endpoint condition should
          // only apply to calls that occur during the specified date and time
          // values.
          dateTimeNode = childNode;
        }
        else if (ELEMENT_TIMERANGE.equals(name))
        {
          _timerange = value;
        }
        else if (ELEMENT_TIME_ZONE.equals(name))
        {
          _timeZoneId = value;
          NamedNodeMap attribs = childNode.getAttributes();
          // A missing offset attribute resets the offset to 0; a non-numeric one makes
          // Integer.parseInt throw NumberFormatException out of this constructor.
          if (attribs != null)
          {
            Node node = attribs.getNamedItem(ATTRIB_TIME_ZONE_OFFSET);
            if (node != null)
            {
              _timeZoneOffset = Integer.parseInt(node.getNodeValue());
            }
            else
            {
              _timeZoneOffset = 0;
            }
          }
        }
        else if (ELEMENT_NO_ANSWER_ENDPOINT.equals(name))
        {
          _noAnswerEndpointKey = value;
          // getNoAnswerSecondsAttribute falls back to NO_ANSWER_SECONDS_DEFAULT when the element
          // has no seconds attribute.
          _noAnswerSeconds = getNoAnswerSecondsAttribute(childNode);
        }
        else if (ELEMENT_NO_ANSWER_ENDPOINT2.equals(name))
        {
          _noAnswerEndpointKey2 = value;
          _noAnswerSeconds2 = getNoAnswerSecondsAttribute(childNode);
        }
      } // Node.ELEMENT_NODE == childNode.getNodeType())
    } // for (int i = 0; i < children.getLength(); i++)
    
    // A caller element takes precedence, so a callerId element is read only when caller was absent
    // from the whole condition element.
    if (_caller == null && contactNode != null)
    {
      // Interpret <contact> or <number> child element of <callerId>.
      processCallerIdElement(contactNode);
    }
    
    // Interpret the 'timerange' element if present. If not,
    // interpret the <timeDate> child element of the <condition> element.
    if (_timerange != null)
    {
      // Derives the split weekday/date/time fields from the stored string, whereas the timeDate
      // branch goes the other way and rebuilds _timerange from the split fields.
      parseTimerange();
    }
    else if (dateTimeNode != null)
    {
      processTimeDateElement(dateTimeNode);
    }
    
    // Drops endpoints that duplicate another endpoint's address URI; see removeDuplicateEndpoint.
    validateSUTValues();
  }
  
  
  /**
   * Creates a new endpoint condition from the given tokenizer.
   */
  public SUTEndpointCondition(StringTokenizer st)
  {
    // The parent consumes its own leading tokens, so countTokens below counts only the remaining
    // ones.
    super(st);
    String type;
    // The nine tokens are read in this order: status, enabled, no-answer key, seconds, no-answer
    // key 2, seconds 2, caller, timerange, and one ignored token. With fewer than nine left, all
    // of these keep their defaults. parseTimerange is not called here, so the split fields stay
    // null; isDateTimeConditionMatch reads _timerange directly.
    if (st.countTokens() >= 9)
    {
      // Only read these values if we support this format.
      type = st.nextToken();
      _status = Integer.parseInt(type);
      type = st.nextToken();
      _isEnabled = Boolean.valueOf(type).booleanValue();
      _noAnswerEndpointKey = convertNull(st.nextToken());
      type = st.nextToken();
      _noAnswerSeconds = Integer.parseInt(type);
      _noAnswerEndpointKey2 = convertNull(st.nextToken());
      type = st.nextToken();
      _noAnswerSeconds2 = Integer.parseInt(type);
      _caller = convertNull(st.nextToken());
      _timerange = convertNull(st.nextToken());
      st.nextToken(); // discarded
    }
    
    // With nothing left, updateStatus normalizes _status. Otherwise one token is skipped, and the
    // token after it, if present, sets _isDefault.
    if (!st.hasMoreTokens())
    {
      updateStatus(null);
    }
    else
    {
      st.nextToken();
      if (st.hasMoreTokens())
      {
        type = st.nextToken();
        _isDefault = Boolean.valueOf(type).booleanValue();
      }
    }
    
    validateSUTValues();
  }
  
  public String getCaller()
  {
    return _caller;
  }
  
  public String getKey()
  {
    String key;
    // A non-default key joins location, status, caller, timerange and offset with underscores. For
    // example, location "Office", status 2, no caller, no timerange and offset 0 gives
    // "Office_2_null_null_0".
    if (_isDefault)
    {
      key = SUTEndpointCondition.DEFAULT_CONDITION_KEY;
    }
    else
    {
      StringBuilder sb = new StringBuilder();
      sb.append(getLocationName()).append("_");
      sb.append(getStatus()).append("_");
      sb.append(getCaller()).append("_");
      sb.append(getTimerange()).append("_");
      sb.append(getTimeZoneOffset());
      key = sb.toString(); 
    }
    return key;
  }
  
  public String getNoAnswerEndpointKey()
  {
    return _noAnswerEndpointKey;
  }
  
  public String getNoAnswerEndpointKey2()
  {
    return _noAnswerEndpointKey2;
  }
  
  public int getNoAnswerSeconds()
  {
    return _noAnswerSeconds;
  }
  
  public int getNoAnswerSeconds2()
  {
    return _noAnswerSeconds2;
  }
  
  public String getStartDate() {
    return _startDate;
  }
  
  public String getEndDate() {
    return _endDate;
  }
  
  public String getStartTime() {
    return _startTime;
  }
  
  public String getEndTime() {
    return _endTime;
  }
  
  public int getStatus()
  {
    return _status;
  }
  
  public String getTimerange()
  {
    return _timerange;
  }
  
  public String getTimeZoneId() {
    return _timeZoneId;
  }
  
  public int getTimeZoneOffset() {
    return _timeZoneOffset;
  }
  
  public String getWeekdays() {
    return _weekdays;
  }
  
  public static String getXmlVersionNumber() {
    return XML_VERSION_NUMBER;
  }
  
  public boolean isApplicable()
  {
    STICallServiceProvider sti = STICallServiceProvider.getInstance();
    // Mobile status handling is off when no provider instance exists; isStatusEqual uses this flag
    // to decide whether mobile presence states count as the plain ones.
    boolean isMobile = sti == null ? false : sti.isMobileRulesSupported();
    
    // A condition with a caller never applies through this method. The parent's test runs last, so
    // it is reached only after the enabled, status and date/time tests have passed.
    if (_isEnabled && _caller == null &&
        isStatusEqual(isMobile) && isDateTimeConditionMatch() && 
        super.isApplicable())
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Indicates whether the condition applies to all calls, regardless of status 
   * or other test criteria.
   */
  public boolean isDefault() {
    return _isDefault;
  }
  
  
  /**
   * Indicates whether the 'deleteWhenExpired' property is set. Irrelevant if
   * there is no specified date/time test.
   */
  public boolean isDeleteWhenExpired()
  {
    return _deleteWhenExpired;
  }
  
  
  /**
   * Returns a value that indicates whether this condition is or is not enabled.
   * 
   * @return  Returns a boolean that indicates whether this condition is or is
   * not enabled. If the condition is not enabled and is not the default
   * fallback condition then a false value is returned. Otherwise, a true value
   * is returned.
   */
  public boolean isEnabled()
  {
    // A disabled default condition still reports true, so only non-default conditions can appear
    // disabled.
    if (_isEnabled == false && _isDefault == false)
    {
      return false;
    }
    return true;
  }
  
  
  /**
   * Indicates whether the condition references the specified endpoint in its
   * preferred, alternate, no answer 1, or no answer 2 endpoint properties.
   */
  public boolean isEndpointUsed(String key)
  {
    boolean isUsed = true;
    // First check for a match in the no answer endpoint properties. If there is
    // no match, check in the parent.
    if (!key.equals(_noAnswerEndpointKey) &&
        !key.equals(_noAnswerEndpointKey2) && super.isEndpointUsed(key) == false)
    {
      isUsed = false;
    }
    return isUsed;
  }
  
  public boolean replaceEndpointKey(String key, String newKey)
  {
    // The parent replaces its own keys first; each no-answer key that matches is then replaced
    // too, and any replacement makes the result true.
    boolean changed = super.replaceEndpointKey(key, newKey);
    if (key.equals(_noAnswerEndpointKey)) {
      _noAnswerEndpointKey = newKey;
      changed = true;
    }
    if (key.equals(_noAnswerEndpointKey2)) {
      _noAnswerEndpointKey2 = newKey;
      changed = true;
    }
    return changed;
  }
  
  public void setCaller(String value)
  {
    _caller = value;
  }
  
  /**
   * Sets the enabled property for the condition.
   * 
   * @param isEnabled  Specifies whether the endpoint condition is enabled.
   */
  public void setIsEnabled(boolean isEnabled)
  {
    this._isEnabled = isEnabled;
  }
  
  public void setNoAnswerEndpointKey(String value)
  {
    _noAnswerEndpointKey = value;
  }
  
  public void setNoAnswerEndpointKey2(String value)
  {
    _noAnswerEndpointKey2 = value;
  }
  
  public void setNoAnswerSeconds(int value)
  {
    _noAnswerSeconds = value;
  }
  
  public void setNoAnswerSeconds2(int value)
  {
    _noAnswerSeconds2 = value;
  }
  
  public void setStatus(int value)
  {
    _status = value;
  }
  
  public void setTimerange(String value)
  {
    _timerange = value;
    // Set the time zone identifier for reference. The offset value will be
    // needed when saving to XML, so set it now.
    if (_timerange != null)
    {
      // The offset is the one in effect at the current instant, so it reflects daylight saving
      // time at the moment of setting; for a zone at UTC+1 outside daylight time it is 3600000.
      _timeZoneId = TimeZone.getTimeZone(STICallServiceProvider.getInstance().getUserTimezoneId()).getID();
      _timeZoneOffset = TimeZone.getTimeZone(STICallServiceProvider.getInstance().getUserTimezoneId())
        .getOffset(System.currentTimeMillis());
    }
    else
    {
      _timeZoneId = null;
      _timeZoneOffset = 0;
    }
    
    // Re-derives the split fields from the new value; a null value clears them all, because
    // parseTimerange resets them before returning.
    parseTimerange();
  }
  
  /**
   * Returns a string representation of this object.
   * 
   * @return  Returns a string representation of the object.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(super.toString());
    // Shows both the text and the numeric form of the status, so an unmapped code appears as
    // "unknown (n)".
    sb.append("Status: ").append(mapStatusToXml());
    sb.append(" (").append(getStatus()).append(")");
    sb.append("\n\tCaller: ").append(getCaller());
    sb.append("\n\tTime range: ").append(getTimerange());
    sb.append("\n\tTime zone: ").append(getTimeZoneId());
    sb.append("\n\tWeekdays: ").append(getWeekdays());
    sb.append("\n\tStart date: ").append(getStartDate());
    sb.append("\n\tEnd date: ").append(getEndDate());
    sb.append("\n\tStart time: ").append(getStartTime());
    sb.append("\n\tEnd time: ").append(getEndTime());
    sb.append("\n\tDelete when expired: ").append(isDeleteWhenExpired());
    sb.append("\n\tNo answer endpoint key: ").append(formatEndpointKeyForDisplay(getNoAnswerEndpointKey()));
    sb.append("\n\tNo answer endpoint seconds: ").append(getNoAnswerSeconds());
    sb.append("\n\tSecondary no answer endpoint key: ").append(formatEndpointKeyForDisplay(getNoAnswerEndpointKey2()));
    sb.append("\n\tSecondary no answer endpoint seconds: ").append(getNoAnswerSeconds2());
    sb.append("\n\tDefault condition: ").append(isDefault());
    sb.append("\n\tEnabled: ").append(isEnabled());
    sb.append("\n\t");
    return sb.toString();
  }
  
  
  /**
   * Verifies that the endpoint properties specify defined endpoint keys. If a
   * no answer endpoint is not defined, a later endpoint is promoted in its
   * place.
   */
  public int validateEndpoints()
  {
    // If the primary no answer endpoint is not defined, clear it.
    String originalPrimary = _noAnswerEndpointKey;
    // The originals are kept so the non-2 branch below can report whether either no-answer key
    // changed.
    String originalSecondary = _noAnswerEndpointKey2;
    if (EndpointManager.isEndpointDefined(_noAnswerEndpointKey) == false)
    {
      _noAnswerEndpointKey = null;
    }
    
    // If the secondary no answer endpoint is not defined, clear it.
    if (EndpointManager.isEndpointDefined(_noAnswerEndpointKey2) == false)
    {
      _noAnswerEndpointKey2 = null;
    }
    
    // If the primary no answer endpoint is not defined but the secondary is,
    // promote the secondary to primary.
    if (_noAnswerEndpointKey == null)
    {
      // Promotes the secondary key into the primary slot; when both were cleared, both stay null.
      _noAnswerEndpointKey = _noAnswerEndpointKey2;
      _noAnswerEndpointKey2 = null;
    }
    
    // Check remaining preferred and alternate endpoints.
    int validated = super.validateEndpoints();
    
    // When the parent returns 2, the first remaining no-answer endpoint becomes the preferred
    // endpoint and the second moves up into its place, lowering the result to 1.
    if (validated == 2)
    {
      if (_noAnswerEndpointKey != null)
      {
        // Promote the primary no answer endpoint.
        setPreferredEndpoint(_noAnswerEndpointKey);
        _noAnswerEndpointKey = _noAnswerEndpointKey2;
        _noAnswerEndpointKey2 = null;
        
        validated = 1;
      }
      else if (isDefault())
      {
        // Default endpoint condition. See if there is another default to use.
        STICallServiceProvider sti = STICallServiceProvider.getInstance();
        // A default condition with no usable fallback asks the device manager to supply another
        // default; success lowers the result to 1.
        if (sti.getSTIDeviceManager().createDefaultCondition(this))
        {
          validated = 1;
        }
      }
    }
    else
    {
      // Report a change if any no answer endpoint was modified.
      return validated == 0 && isEqual(originalPrimary, _noAnswerEndpointKey) &&
        isEqual(originalSecondary, _noAnswerEndpointKey2) ? 0 : 1;
    }
    
    // Reached only from the result-2 branch; it stays 2 when no no-answer endpoint remained and no
    // replacement default was created.
    return validated;
  }
  
  protected String mapEndpointKeyToDeviceId(String key)
  {
    // For a non-null key, the device manager maps it to the device ID of the endpoint it names;
    // when that lookup returns null, the key itself is written unchanged.
    if (key == null) {
      return null;
    }
    // Update the key to the device ID of the endpoint it refers to.
    STICallServiceProvider sti = STICallServiceProvider.getInstance();
    String newKey = sti.getSTIDeviceManager().getEndpointDeviceId(EndpointManager.getEndpoint(key), true);
    if (newKey != null) {
      key = newKey;
    }
    return key;
  }
 
  protected void validateValues()
  {
    // A null or whitespace-only preferred key is reported through ExceptionThrower as an
    // InvalidParameterException with Errors.invalid_parameter.
    String preferred = getPreferredEndpointKey();
    if (preferred == null || preferred.trim().length() == 0)
    {
      ExceptionThrower.throwRuntimeException(new InvalidParameterException(
        Errors.invalid_parameter));
    }
  }
  
  /**
   * Outputs the values of this Condition to the given XML generator.
   */
  protected void writeXmlValues(XmlGenerator xmlGen, boolean mapToDeviceId)
  {
    // Writes parent values, then status text, the two flags, caller data, time data and the
    // no-answer endpoints, the same element names the XML constructor reads back.
    super.writeXmlValues(xmlGen, mapToDeviceId);

    addElement(xmlGen, ELEMENT_STATUS, mapStatusToXml());
    addElement(xmlGen, ELEMENT_IS_DEFAULT, _isDefault);
    addElement(xmlGen, ELEMENT_IS_ENABLED, _isEnabled);
    
    // The callerId form is written next to caller, but the XML constructor uses it only when
    // caller is missing.
    if (_caller != null)
    {
      addElement(xmlGen, ELEMENT_CALLER, _caller);
      addCallerIdElements(xmlGen);
    }
    
    // timeZone and the expanded timeDate form are written only with a timerange; the XML
    // constructor prefers timerange when both are present.
    if (_timerange != null) {
      addElement(xmlGen, ELEMENT_TIMERANGE, _timerange);
      
      XmlAttribs attribs = new XmlAttribs();
      // XmlAttribs receives the millisecond offset that setTimerange recorded or the XML
      // constructor read.
      attribs.put(ATTRIB_TIME_ZONE_OFFSET, _timeZoneOffset);
      xmlGen.addElement(ELEMENT_TIME_ZONE, attribs, false);
      xmlGen.addText(_timeZoneId);
      xmlGen.endElement(ELEMENT_TIME_ZONE);
      
      if (_deleteWhenExpired)
      {
        attribs = new XmlAttribs();
        attribs.put(ATTRIB_DELETE_WHEN_EXPIRED, true);
        xmlGen.addElement(ELEMENT_TIME_DATE, attribs, false);
      }
      else
      {
        xmlGen.addElement(ELEMENT_TIME_DATE, false);
      }
      addElement(xmlGen, ELEMENT_WEEKDAYS, _weekdays);
      if (_startDate != null)
      {
        xmlGen.addElement(ELEMENT_DATES, _startDate + START_END_DELIMITER + _endDate);
      }
      if (_startTime != null)
      {
        xmlGen.addElement(ELEMENT_TIMES, _startTime + START_END_DELIMITER +
          _endTime);
      }
      xmlGen.endElement(ELEMENT_TIME_DATE);
    }
    
    if (_noAnswerEndpointKey != null)
    {
      XmlAttribs attribs = new XmlAttribs();
      attribs.put(ATTRIB_NO_ANSWER_SECONDS, _noAnswerSeconds);
      xmlGen.addElement(ELEMENT_NO_ANSWER_ENDPOINT, attribs, false);
      // With mapToDeviceId, mapEndpointKeyToDeviceId swaps the key for its device ID; an unknown
      // key is written as it is.
      String value = mapToDeviceId ? mapEndpointKeyToDeviceId(_noAnswerEndpointKey) :
        _noAnswerEndpointKey;
      xmlGen.addText(value);
      xmlGen.endElement(ELEMENT_NO_ANSWER_ENDPOINT);
    }
    if (_noAnswerEndpointKey2 != null)
    {
      XmlAttribs attribs = new XmlAttribs();
      attribs.put(ATTRIB_NO_ANSWER_SECONDS, _noAnswerSeconds2);
      xmlGen.addElement(ELEMENT_NO_ANSWER_ENDPOINT2, attribs, false);
      String value = mapToDeviceId ? mapEndpointKeyToDeviceId(_noAnswerEndpointKey2) :
        _noAnswerEndpointKey2;
      xmlGen.addText(value);
      xmlGen.endElement(ELEMENT_NO_ANSWER_ENDPOINT2);
    }
  }
  
  private void addCallerIdElements(XmlGenerator xmlGen)
  {    
    // A null or empty caller writes nothing, so the element is simply absent.
    if (_caller == null || _caller.length() == 0)
    {
      // No caller, nothing to do.
      return;
    }
    
    if (_logger.isLoggable(Level.FINE))
    {
      _logger.fine("Generating <callerId> elements for caller '" + _caller + "'");
    }
    
    // For a person caller such as "pid:abc", the ID "abc" is looked up. A contact element with
    // user ID and community host is written, followed by one number element per phone number
    // found.
    if (_caller.startsWith(PERSON_ID_PREFIX))
    {
      // Person object. Need to remove prefix and get person from this ID.
      Person person = TelephonyCoreUtil.getPersonById(_caller.substring(
        PERSON_ID_PREFIX.length()));
      if (person != null)
      {
        List<String> phoneNumbers = getPhoneNumbers(person);
        // Without at least one usable number, no callerId element is written even though the
        // person exists.
        if (!phoneNumbers.isEmpty())
        {
          xmlGen.addElement(ELEMENT_CALLER_ID, false);
          xmlGen.addElement(ELEMENT_CONTACT, false);
          xmlGen.addElement(ELEMENT_USERID, person.getContactId());
          xmlGen.addElement(ELEMENT_COMMUNITY,
            CommunityUtil.getCommunityHost(person.getCommunityId()));
          xmlGen.endElement(ELEMENT_CONTACT);
          for (String phoneNumber : phoneNumbers)
          {
            xmlGen.addElement(ELEMENT_NUMBER, phoneNumber);
          }
          xmlGen.endElement(ELEMENT_CALLER_ID);
        }
        else
        {
          if (_logger.isLoggable(Level.FINE))
          {
            _logger.fine("No valid numbers found for caller, not generating " +
              "<callerId> elements");
          }
        }
      }
      else
      {
        if (_logger.isLoggable(Level.FINE))
        {
          _logger.fine("Unable to get Person object for caller, not generating " +
            "<callerId> elements");
        }
      }
    }
    else
    {
      // Not a Person object. Check if this is a valid phone number.
      String number = unformatPhoneNumber(_caller);
      // Phone number text is written as the unformatted number, with the caller's original text in
      // the displayValue attribute; processNumberElement reads that attribute back first.
      if (number != null)
      {
        xmlGen.addElement(ELEMENT_CALLER_ID, false);
        XmlAttribs attribs = new XmlAttribs();
        attribs.put(ATTRIB_DISPLAY_VALUE, _caller);
        xmlGen.addElement(ELEMENT_NUMBER, attribs, false);
        xmlGen.addText(number);
        xmlGen.endElement(ELEMENT_NUMBER);
        xmlGen.endElement(ELEMENT_CALLER_ID);
      }
      else
      {
        if (_logger.isLoggable(Level.FINE))
        {
          _logger.fine("Caller field is not a valid phone number, not " +
            "generating <callerId> elements");
        }
      }
    }
  }
  
  private static void addElement(XmlGenerator xmlgen, String element,
    boolean value)
  {
    // Boolean overload; String.valueOf writes "true" or "false", which Boolean.valueOf reads back
    // in the XML constructor.
    xmlgen.addElement(element, String.valueOf(value));
  }
 
  private int getNoAnswerSecondsAttribute(Node elementNode)
  {
    // Falls back to NO_ANSWER_SECONDS_DEFAULT when the node has no attribute map or no seconds
    // attribute; non-numeric text throws NumberFormatException.
    int seconds = NO_ANSWER_SECONDS_DEFAULT;
    NamedNodeMap attribs = elementNode.getAttributes();
    if (attribs != null)
    {
      Node node = attribs.getNamedItem(ATTRIB_NO_ANSWER_SECONDS);
      if (node != null)
      {
        seconds = Integer.parseInt(node.getNodeValue());
      }
    }
    return seconds;
  }
  
  private List<String> getPhoneNumbers(Person person)
  {
    // The directory number comes first, followed by numbers from local contact storage. Each
    // number is trimmed and unformatted; entries that are not plain phone numbers and repeats are
    // skipped, and first-seen order is kept.
    List<String> numbers = new ArrayList<String>();
    // Get the person's numbers.
    if (person != null)
    {
      PhoneNumber[] pn = null;
      // Collect the directory telephone number and the numbers held in the
      // local contact storage.
      String telephoneNumber = TelephonyCoreUtil.getDirectoryTelephoneNumber(person);
      telephoneNumber = unformatPhoneNumber(telephoneNumber);
      if (telephoneNumber != null)
      {
        numbers.add(telephoneNumber);
      }
      ContactStorage cStorage = new ContactStorage();
      pn = cStorage.getPhoneNumbers(person);
      if (numbers != null)
      {
        for (PhoneNumber pnum : pn)
        {
          String number = pnum.getValue().trim();
          number = unformatPhoneNumber(number);
          if ((number != null) && !numbers.contains(number))
          {
            numbers.add(number);
          }
        }
      }
    }    
    return numbers;
  }

  private String today()
  {
    // Formats the current date as yyyyMMdd in the JVM default time zone; processTimeDateElement
    // uses it as the start date when only an end date is given.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    Calendar cal = Calendar.getInstance();
    return formatter.format(cal.getTime());
  }
  
  
  private String unformatPhoneNumber(String telNum)
  {
    // Return null if the specified string is not a valid phone number.
    if (TelephonyCoreUtil.isPhoneNumber(telNum) &&
        !TelephonyCoreUtil.isSipUri(telNum) &&
        !TelephonyCoreUtil.isH323Uri(telNum))
    {
      telNum = TelephonyCoreUtil.unformatPhoneNumber(telNum);
      if (telNum.startsWith("tel:"))
      {
        telNum = telNum.substring(4);
      }
    }
    else
    {
      telNum = null;
    }
    return telNum;
  }
  private boolean isStatusEqual(boolean isMobile)
  {
    boolean statusEquals = false;
    
    int status = getStatus();
    
    // STATUS_ANY matches without consulting any community.
    if (status == STATUS_ANY)
    {
      return true;
    }
    
    String communityKey = null;
    
    String communityId = null;
    STICallServiceProvider sti = STICallServiceProvider.getInstance();
    communityId = sti.getCommunityId();
    
    // Uses the provider's community when it has one, otherwise the default community; the status
    // text compared below comes from that community.
    if (communityId != null)
    {
      communityKey = CommunityUtil.getCommunity(communityId).getStatus();
    }
    else
    {
      communityKey = CommunityUtil.getDefaultCommunity().getStatus();
    }

    
    
    // Without mobile rules, each mobile presence text also counts as the matching plain state.
    // With mobile rules those states are left to STATUS_MOBILE_ANY, so "mobile away" matches
    // STATUS_AWAY only when isMobile is false.
    switch(status)
    {
      case STATUS_OFFLINE:  statusEquals = "offline".equals(communityKey);
        break;
        
      case STATUS_AVAILABLE: if (isMobile)
                             {
                               statusEquals = "active".equals(communityKey);
                             }
                             else
                             {
                               statusEquals = "active".equals(communityKey) ||
                                              "mobile active".equals(communityKey);
                             }
        break;
        
      case STATUS_AWAY: if (isMobile)
                        {
                          statusEquals = "away".equals(communityKey) ||
                                         "idle".equals(communityKey);
                        }
                        else
                        {
                          statusEquals = "away".equals(communityKey) ||
                                         "idle".equals(communityKey) ||
                                         "mobile away".equals(communityKey);
                        }
        break;
        
      case STATUS_IN_MEETING: if (isMobile)
                              {
                                statusEquals = "inMeeting".equals(communityKey);
                              }
                              else
                              {
                                statusEquals = "inMeeting".equals(communityKey) ||
                                               "mobile meeting".equals(communityKey);
                              }
        break;
        
      case STATUS_DND:  if (isMobile)
                        {
                          statusEquals = "busy".equals(communityKey);
                        }
                        else
                        {
                          statusEquals = "busy".equals(communityKey) ||
                                         "mobile busy".equals(communityKey);
                        }
        break;
 
      // Every community status except "offline" counts as online, including idle, away and the
      // mobile states.
      case STATUS_ONLINE: statusEquals = "offline".equals(communityKey) == false;
        break;
        
      // With mobile rules this matches only the four mobile states; without them it matches every
      // status, offline included.
      case STATUS_MOBILE_ANY: if (isMobile)
      {
        statusEquals = "mobile active".equals(communityKey) ||
                       "mobile away".equals(communityKey) ||
                       "mobile meeting".equals(communityKey) ||
                       "mobile busy".equals(communityKey);
      }
      else
      {
        statusEquals = true;
      }
        break;
       
    }
    // A code with no case, such as STATUS_UNKNOWN, leaves this false.
    return statusEquals;
  }
  
  private int mapStatusToInt(String status)
  {
    // Comparison is exact and case-sensitive; "Away" or null gives STATUS_UNKNOWN (-1).
    int statusInt = -1;
    if (STATUS_ANY_TEXT.equals(status))
    {
      statusInt = STATUS_ANY;
    }
    else if (STATUS_OFFLINE_TEXT.equals(status))
    {
      statusInt = STATUS_OFFLINE;
    }
    else if (STATUS_AVAILABLE_TEXT.equals(status))
    {
      statusInt = STATUS_AVAILABLE;
    }
    else if (STATUS_AWAY_TEXT.equals(status))
    {
      statusInt = STATUS_AWAY;
    }
    else if (STATUS_IN_MEETING_TEXT.equals(status))
    {
      statusInt = STATUS_IN_MEETING;
    }
    else if (STATUS_DND_TEXT.equals(status))
    {
      statusInt = STATUS_DND;
    }
    else if (STATUS_ONLINE_TEXT.equals(status))
    {
      statusInt = STATUS_ONLINE;
    }
    else if (STATUS_MOBILE_ANY_TEXT.equals(status))
    {
      statusInt = STATUS_MOBILE_ANY;
    }
    return statusInt;
  }
  
  
  private String mapStatusToXml()
  {
    String statusStr = null;
    // Any code outside 0 to 7, including -1, maps to "unknown", which mapStatusToInt does not map
    // back to a known code.
    switch (_status)
    {
      case STATUS_ANY:          statusStr = STATUS_ANY_TEXT;
        break;
      case STATUS_OFFLINE:      statusStr = STATUS_OFFLINE_TEXT;
        break;
      case STATUS_AVAILABLE:    statusStr = STATUS_AVAILABLE_TEXT;
        break;
      case STATUS_AWAY:         statusStr = STATUS_AWAY_TEXT;
        break;
      case STATUS_IN_MEETING:   statusStr = STATUS_IN_MEETING_TEXT;
        break;
      case STATUS_DND:          statusStr = STATUS_DND_TEXT;
        break;
      case STATUS_ONLINE:       statusStr = STATUS_ONLINE_TEXT;
        break;
      case STATUS_MOBILE_ANY:   statusStr = STATUS_MOBILE_ANY_TEXT;
        break;
      default:                  statusStr = STATUS_UNKNOWN_TEXT;
      	break;
    }
    return statusStr;
  }
  
  /*
    Timerange string format:
     * first char must be 1, 2, or 3:
     *  '1': next 7 chars are weekday flags, optionally followed by 8 chars
     *       of start time and end time (16 characters)
     *  '2': next 16 chars are start date followed by end date, optionally
     *       followed by 8 chars of start time and end time (25 characters)
     *  '3': same as '2' except deleteWhenExpired is true
  */
  private void parseTimerange()
  {
    // All derived fields are reset first, so a string that is rejected below leaves the condition
    // with no weekday, date or time window.
    _deleteWhenExpired = false;
    _startDate = null;
    _endDate = null;
    _startTime = null;
    _endTime = null;
    _weekdays = null;
    
    if (_timerange == null || _timerange.length() == 0)
    {
      return;
    }
    
    if (_logger.isLoggable(Level.FINE))
    {
      _logger.fine("Parsing timerange string '" + _timerange + "'");
    }
    
    // Strings shorter than eight characters are ignored, which covers a lone type character or a
    // truncated weekday block.
    if (_timerange.length() < 8)
    {
      if (_logger.isLoggable(Level.FINE))
      {
        _logger.fine("Timerange string is shorter than minimum length (8), ignoring");
      }
      return;
    }
    
    // The first character picks the layout; '3' falls through into '2' after setting
    // _deleteWhenExpired, and anything unrecognised joins the '0' case.
    switch (_timerange.charAt(0))
    {
      case '1':
        // Each weekday letter present anywhere in the seven flag characters adds its digit. For
        // example "1MXWXXXX09001700" gives _weekdays "24", start time "0900" and end time "1700".
        String weekdays = _timerange.substring(1, 8);
        StringBuilder weekdayNums = new StringBuilder(7);
        char[] weekdayChars = new char[] { 'U', 'M', 'T', 'W', 'H', 'F', 'S' };
        for (int i = 0; i < 7; i++)
        {
          if (weekdays.indexOf(weekdayChars[i]) >= 0)
          {
            weekdayNums.append(1 + i);
          }
        }
        if (weekdayNums.length() > 0)
        {
          _weekdays = weekdayNums.toString(); 
          if (_logger.isLoggable(Level.FINE))
          {
            _logger.fine("Weekday string '" + weekdays + "' mapped to '" + 
              _weekdays + "'"); 
          }
        }
        else
        {
          if (_logger.isLoggable(Level.FINE))
          {
            _logger.fine("Expecting weekdays but none found");
          }
        }
        // Times are taken only when all eight time characters are present; a weekday-only string
        // leaves both times null.
        if (_timerange.length() >= 16)
        {
          _startTime = _timerange.substring(8, 12);
          _endTime = _timerange.substring(12, 16);
        }
        return;
      default:
      case '0':
        if (_logger.isLoggable(Level.FINE))
        {
          _logger.fine("Timerange string does not begin with '1', '2', or '3', " +
            "ignoring");
        }
        return;
      case '3':
        _deleteWhenExpired = true;
        /* Fall through */
      case '2':
        // Dates need the full 17 characters, and times need 25; a shorter string keeps whatever
        // parts fit entirely.
        if (_timerange.length() >= 17)
        {
          _startDate = _timerange.substring(1, 9);
          _endDate = _timerange.substring(9, 17);
        }
        if (_timerange.length() >= 25)
        {
          _startTime = _timerange.substring(17, 21);
          _endTime = _timerange.substring(21, 25);
        }
        break;
    }
    
  }
  
  private void processCallerIdElement(Node node)
  {
    Node contactElem = null;
    Node numberElem = null;
    
    NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node childNode = children.item(i);
      if (Node.ELEMENT_NODE == childNode.getNodeType()) {
        String name = childNode.getNodeName();
        // Since <number> may be repeated, we keep just the first one.
        if (ELEMENT_CONTACT.equals(name)) {
          contactElem = childNode;
          break;
        } else if (ELEMENT_NUMBER.equals(name)) {
          if (numberElem == null) {
            numberElem = childNode;
          }
        } else {
          if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Unrecognized <" + ELEMENT_CALLER_ID + "> child element: " + name);
          }
        }
      }
    }
    
    // Contact data takes precedence over a number; if neither was found, _caller stays null and
    // the condition is not caller-specific.
    if (contactElem != null) {
      processContactElement(contactElem);
    } else if (numberElem != null) {
      processNumberElement(numberElem);
    } else {
      if (_logger.isLoggable(Level.FINE)) {
        _logger.fine("<" + ELEMENT_CALLER_ID + "> did not contain a <" +
            ELEMENT_CONTACT + "> or <" + ELEMENT_NUMBER + "> child element, " +
                "ignoring");
      }
    }
  }
  
  private void processContactElement(Node node) {
    String userId = null;
    String community = null;
    String communityId = null;
    
    NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node childNode = children.item(i);
      if (Node.ELEMENT_NODE == childNode.getNodeType()) {
        String name = childNode.getNodeName();
        String value = getElementValue(childNode);
        // Elements with empty text are skipped entirely, so an empty userId counts as missing.
        if (value != null && value.length() > 0) {
          if (ELEMENT_USERID.equals(name)) {
            userId = value;
          } else if (ELEMENT_COMMUNITY.equals(name)) {
            community = value;
          } else {
            if (_logger.isLoggable(Level.FINE)) {
              _logger.fine("Unrecognized <" + ELEMENT_CONTACT + "> child element: " + name);
            }
          }
        }
      }
    }
    if (userId != null) {
      if (community != null) {
        // The first community ID registered for the host is used; an unknown host or no community
        // element falls back to the default community.
        String[] ids = CommunityUtil.getCommunityIdsByHost(community);
        if (ids != null && ids.length > 0) {
          communityId = ids[0];
        } else {
          if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Unrecognized <" + ELEMENT_COMMUNITY + "> value " +
                community + ", using default community");
          }
        }
      }
      if (communityId == null) {
        communityId = CommunityUtil.getDefaultCommunityId();
      }
      Person person = PeopleUtil.getPerson(userId, communityId,
          TelephonyCoreUtil.isExternalNumberContactId(userId));
      // Stores the person's own ID behind PERSON_ID_PREFIX, the form addCallerIdElements expects
      // when writing callerId again.
      _caller = PERSON_ID_PREFIX + person.getId();
    } else {
      if (_logger.isLoggable(Level.FINE)) {
        _logger.fine("<" + ELEMENT_CONTACT + "> element does not contain " +
            "<" + ELEMENT_USERID + ">, ignoring");
      }
    }
  }
  
  private void processNumberElement(Node node) {
    String callerId = null;
    
    NamedNodeMap attribs = node.getAttributes();
    if (attribs != null) {
      Node node2 = attribs.getNamedItem(ATTRIB_DISPLAY_VALUE);
      if (node2 != null) {
        callerId = node2.getNodeValue();
      }
    }
    // The displayValue attribute, which holds the caller text as originally entered, is preferred;
    // the element text is used only when the attribute is missing or empty.
    if (callerId == null || callerId.length() == 0) {
      callerId = getElementValue(node);
    }
    // Text that isPhoneNumber rejects leaves _caller unchanged.
    if (TelephonyCoreUtil.isPhoneNumber(callerId)) {
      _caller = callerId;
    } else {
      if (_logger.isLoggable(Level.FINE)) {
        _logger.fine("<" + ELEMENT_NUMBER + "> element does not specify a " +
            "valid number, ignoring: " + callerId);
      }
    }
  }
  
  private void processTimeDateElement(Node node) {
    NamedNodeMap attribs = node.getAttributes();
    if (attribs != null) {
      Node node2 = attribs.getNamedItem(ATTRIB_DELETE_WHEN_EXPIRED);
      if (node2 != null) {
        // Only an attribute reading "true" in any letter case sets the flag; an absent attribute
        // leaves it false.
        _deleteWhenExpired = Boolean.valueOf(node2.getNodeValue()).booleanValue();
      }
    }
    
    NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node childNode = children.item(i);
      if (Node.ELEMENT_NODE == childNode.getNodeType()) {
        String name = childNode.getNodeName();
        String value = getElementValue(childNode);
        if (value != null && value.length() > 0) {
          if (ELEMENT_WEEKDAYS.equals(name)) {
            // Weekdays are taken as digit text, e.g. "24", the same form parseTimerange produces.
            _weekdays = value;
          } else if (ELEMENT_DATES.equals(name)) {
            String[] values = value.split(START_END_DELIMITER);
            if (values.length == 2) {
              _startDate = values[0];
              _endDate = values[1];
            } else if (values.length == 1) {
              // A single value is an end date, and the start becomes the current date from
              // today().
              _startDate = today();
              _endDate = values[0];
            } else {
              if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("<" + ELEMENT_DATES + "> element has invalid " +
                    "value, ignoring: " + value);
              }
            }
          } else if (ELEMENT_TIMES.equals(name)) {
            String[] values = value.split(START_END_DELIMITER);
            if (values.length == 2) {
              _startTime = values[0];
              _endTime = values[1];
            } else if (values.length == 1) {
              // A single value is an end time, and the start becomes midnight.
              _startTime = "0000";
              _endTime = values[0];
            } else {
              if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("<" + ELEMENT_TIMES + "> element has invalid " +
                    "value, ignoring: " + value);
              }
            }
          } else {
            if (_logger.isLoggable(Level.FINE)) {
              _logger.fine("Unrecognized <" + ELEMENT_TIME_DATE + "> child " +
                  "element: " + name);
            }
          }
        }
      }
    }
    // Rebuilds _timerange from the split fields so getKey and isDateTimeConditionMatch see this
    // window.
    updateTimerange();
  }
 
  private void updateStatus(String status)
  {
    // Codes 0 to 5 are kept; STATUS_UNKNOWN and every other code, including STATUS_ONLINE and
    // STATUS_MOBILE_ANY, become STATUS_ANY.
    switch (_status)
    {
      default:
      case STATUS_UNKNOWN: setStatus(STATUS_ANY);
        break;
      case STATUS_ANY: setStatus(STATUS_ANY);
        break;
      case STATUS_OFFLINE: setStatus(STATUS_OFFLINE);
        break;
      case STATUS_AVAILABLE: setStatus(STATUS_AVAILABLE);
        break;
      case STATUS_AWAY: setStatus(STATUS_AWAY);
        break;
      case STATUS_IN_MEETING: setStatus(STATUS_IN_MEETING);
        break;
      case STATUS_DND: setStatus(STATUS_DND);
        break;
    }
  }

  private void updateTimerange()
  {
    if (_logger.isLoggable(Level.FINE)) {
      StringBuilder sb = new StringBuilder();
      sb.append("\n\tWeekdays: ").append(_weekdays);
      sb.append("\n\tStart date: ").append(_startDate);
      sb.append("\n\tEnd date: ").append(_endDate);
      sb.append("\n\tStart time: ").append(_startTime);
      sb.append("\n\tEnd time: ").append(_endTime);
      sb.append("\n\tDelete when expired: ").append(_deleteWhenExpired);
      _logger.fine("Updating timerange from the following values:" + sb.toString() + "\n\t");
    }
    StringBuilder sb = new StringBuilder();
    // Weekdays take precedence over dates. Flags are written Monday first as letters, with 'X' for
    // absent days; for example "24" gives "1MXWXXXX", the order isDateTimeConditionMatch indexes.
    if (_weekdays != null) {
      sb.append('1');
      char[] weekdayChars = new char[] { 'M', 'T', 'W', 'H', 'F', 'S', 'U' };
      char[] weekdayNums = new char[] { '2', '3', '4', '5', '6', '7', '1' };
      for (int i = 0; i < 7; i++) {
        if (_weekdays.indexOf(weekdayNums[i]) >= 0) {
          sb.append(weekdayChars[i]);
        } else {
          sb.append('X');
        }
      }
    } else if (_startDate != null) {
      // The type character records _deleteWhenExpired, which parseTimerange restores from the '3'
      // case.
      sb.append(_deleteWhenExpired ? '3' : '2');
      sb.append(_startDate);
      sb.append(_endDate);
    }
    // Times are added only after a weekday or date block and only when both are set, so a
    // times-only element yields no timerange.
    if (sb.length() > 0 && _startTime != null && _endTime != null) {
      sb.append(_startTime);
      sb.append(_endTime);
    }
    if (sb.length() > 0) {
      _timerange = sb.toString();
      if (_logger.isLoggable(Level.FINE)) {
        _logger.fine("Updated timerange: " + _timerange);
      }
    } else {
      // With neither weekdays nor a start date, any previous timerange is dropped and the
      // condition has no time test.
      _timerange = null;
      if (_logger.isLoggable(Level.FINE)) {
        _logger.fine("No weekdays or start date defined, setting timerange " +
            "to null");
      }
    }
  }
  
  private void validateSUTValues()
  {
    removeDuplicateEndpoint();
  }
  
  
  private void removeDuplicateEndpoint()
  {
    // Remove any endpoints that are duplicate phone number. Two descriptors are
    // duplicate if they have the same address URI.
    EndpointDescriptor preferred = getEndpointDescriptor(getPreferredEndpointKey());
    EndpointDescriptor alternate = getEndpointDescriptor(getAlternateEndpointKey());
    EndpointDescriptor noAnswer1 = getEndpointDescriptor(getNoAnswerEndpointKey());
    EndpointDescriptor noAnswer2 = getEndpointDescriptor(getNoAnswerEndpointKey2());
    
    // Priority runs preferred, then no-answer 1, then no-answer 2, then alternate; the
    // lower-priority key of each matching pair is cleared.
    if ((alternate != null) &&
        (isSameDevice(alternate, preferred) ||
         isSameDevice(alternate, noAnswer1) ||
         isSameDevice(alternate, noAnswer2)))
    {
      setAlternateEndpoint(null);
    }

    if ((noAnswer2 != null) &&
        (isSameDevice(noAnswer2, preferred) ||
         isSameDevice(noAnswer2, noAnswer1)))
    {
      setNoAnswerEndpointKey2(null);
    }

    if ((noAnswer1 != null) &&
        (isSameDevice(noAnswer1, preferred)))
    {
      setNoAnswerEndpointKey(null);
    }
  }
  
  private EndpointDescriptor getEndpointDescriptor(String key)
  {
    // A null key returns null without asking EndpointManager.
    if (key == null)
    {
      return null;
    }
    return EndpointManager.getEndpoint(key);
  }
  
  private boolean isSameDevice(EndpointDescriptor descriptor, EndpointDescriptor other)
  {
    // A missing descriptor on either side counts as no match.
    if (descriptor == null) return false;
    if (other == null) return false;
    return descriptor.getAddressUri().equals(other.getAddressUri());
  }
  
  private boolean isDateTimeConditionMatch()
  {
    String timeRangeString = getTimerange();
    String timeOfDayString = "";
    SimpleDateFormat sdf = null;
    Date now = null;
    final int OFFSET = 5;
    
    boolean match = true;
    
    // With no timerange there is no time test, so every moment matches.
    if (timeRangeString == null || timeRangeString.equals(""))
    {
      return match;
    }
    else
    {
      Calendar calendar = Calendar.getInstance();
      now = calendar.getTime(); // gets the current time, local time with default timezone
      int server_offset = 0;
      // Shifts the current time by the user zone's offset minus this machine's offset, so
      // formatting in the default zone shows the user's wall clock. For example, with the machine
      // at UTC and the user at UTC+2, 10:00 is treated as 12:00; with no user zone the shift gives
      // UTC.
      if (STICallServiceProvider.getInstance().getUserTimezoneId() != null)
    	  server_offset = TimeZone.getTimeZone(STICallServiceProvider.getInstance().getUserTimezoneId()).getOffset(now.getTime()); // offset of the user's configured time zone
      int local_offset = TimeZone.getDefault().getOffset(now.getTime()); // offset of the default time zone of this computer
      now = new Date(now.getTime()-local_offset+server_offset); // shift current date time into the configured time zone
      calendar.setTime(now);
    
      sdf = new SimpleDateFormat("yyyyMMdd");
      SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyyMMddHHmm");
      
      String dateString = "";
      String dateString2 = "";
      // Test the weekday or the date range first.
      if (timeRangeString.charAt(0) == '1')
      {
        if (timeRangeString.length() > 8)
        {
          timeOfDayString = timeRangeString.substring(8, 16);    
        }
        // Test if it's in the day of the week. Flags start with Monday.
        String weekdayFlags = timeRangeString.substring(1, 8);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so adding 5 modulo 7 maps Monday
        // to 0 and Sunday to 6, matching the Monday-first flags that updateTimerange writes.
        int index = (calendar.get(Calendar.DAY_OF_WEEK) + OFFSET) % 7;
        if (weekdayFlags.charAt(index) == 'X')
        {
          // currently not in the day of the week. so return false.
          match = false;
          return match;
        }
      }
      else if (timeRangeString.charAt(0) == '2' || timeRangeString.charAt(0) == '3')
      {
        if (timeRangeString.length() > 17)
        {
          timeOfDayString = timeRangeString.substring(17, 25);
        }
        dateString = timeRangeString.substring(1, 9);
        dateString2 = timeRangeString.substring(9, 17);
        try
        {
          // The window covers from midnight of the start date through 23:59 of the end date; a
          // date that does not parse gives false.
          if (now.before(sdf.parse(dateString)) || (now.after(sdfDateTime.parse(dateString2 + "2359"))))
          {
            match = false;
            return match;
          }
        }
        catch (Exception e)
        {
          match = false;
          return match;
        }
      }
      
      // Check time of day.
      if (!timeOfDayString.equals(""))
      {
        // Get start time and end time.
        dateString = timeOfDayString.substring(0, 4);
        dateString2 = timeOfDayString.substring(4, 8);
  
        // Check if between the start time and end time.
        try
        {
          String todayString = sdf.format(now);
          // Times are compared against today's date joined with HHmm, so a window whose end is
          // earlier than its start never matches, and unparsable times also give false.
          if (now.before(sdfDateTime.parse(todayString+dateString)) || now.after(sdfDateTime.parse(todayString+dateString2)))
          {
            // currently not in the time of day range. so return false.
            match = false;
            return match;
          }
        }
        catch (Exception e)
        {
          match = false;
          return match;
        }
      }
      return match;
    }
  }
}
