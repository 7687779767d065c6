package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alert.effects.FadeEffect;
import com.ibm.collaboration.realtime.alert.effects.NullEffect;
import com.ibm.collaboration.realtime.alert.effects.SlideEffect;
import com.ibm.collaboration.realtime.alert.effects.TransitionEffect;

import java.util.Properties;

/**
 * Holds alert settings in a Properties map; every getter falls back to a fixed default when its
 * key is absent or its value is unusable, so callers never see an exception.
 */
public class ICTAlertManagerData
{
    Properties data = new Properties();
    

////////////////////////////////////////////////////////////////////////////////
// AlertManager Defaults and Properties Strings
////////////////////////////////////////////////////////////////////////////////
    
    public static final String ALERT_ENABLED_KEY                = "alertsEnabled";
    public static final String ALERT_ENABLED_VALUE_ENABLED      = "true";
    public static final String ALERT_ENABLED_VALUE_DISABLED     = "false";

    public static final String ALERT_CLOSE_AUTOMATICALLY_KEY = "closeAutomatically";
    public static final String ALERT_CLOSE_AUTOMATICALLY_VALUE_TRUE = "true";
    public static final String ALERT_CLOSE_AUTOMATICALLY_VALUE_FALSE = "false";

    public static final String ALERT_DURATION_KEY               = "duration";

    public static final String ALERT_PLAY_SOUND_KEY             = "playSound";
    public static final String ALERT_PLAY_SOUND_VALUE_ENABLED   = "true";
    public static final String ALERT_PLAY_SOUND_VALUE_DISABLED  = "false";

    public static final String ALERT_TRANISITION_EFFECT_KEY                     = "animate";
    public static final String ALERT_TRANISITION_EFFECT_VALUE_NONE              = "none";
    public static final String ALERT_TRANISITION_EFFECT_VALUE_SLIDE             = "slide";
    public static final String ALERT_TRANISITION_EFFECT_VALUE_FADE              = "fade";

    public static final String ALERT_CORNER_KEY                                 = "corner";
    public static final String ALERT_CORNER_VALUE_NE                            = "NE";
    public static final String ALERT_CORNER_VALUE_NW                            = "NW";
    public static final String ALERT_CORNER_VALUE_SW                            = "SW";
    public static final String ALERT_CORNER_VALUE_SE                            = "SE";

    public static final String ALERT_WINDOW_TYPE_KEY                            = "windowType";
    public static final String ALERT_WINDOW_TYPE_STANDARD                       = "standard";
    public static final String ALERT_WINDOW_TYPE_LESS_INTRUSIVE                 = "lessObtrusive";
    public static final String ALERT_WINDOW_TYPE_DISABLED                       = "disabled";

    
////////////////////////////////////////////////////////////////////////////////
// Property Related Methods
////////////////////////////////////////////////////////////////////////////////
    
    // Hook for loading default properties; does nothing here
    //
    protected void loadDefaultProperties( Properties defaultProperties )
    {
    }
        
    // Grab one property
    //
    protected String getData( String key )
    {
        // A non-String value stored under the key through put yields null instead of an error.
        try
          {
            return (String) data.get( key );
          }
        catch( ClassCastException e )
          {
            return null;
          }
    }

    // Gets the value of whether or not we enable alerts
    //
    protected boolean areAlertsEnabled()
    {
        try
          {
            if( data.get( ALERT_ENABLED_KEY ) == null )
                return true; // default to enabled alerts if nothing is set
            // Any text other than "true" (ignoring case) reads as false, so only a missing key or
            // a non-String value gives the default true.
            return Boolean.valueOf(
                    (String) data.get( ALERT_ENABLED_KEY ) )
                .booleanValue();
          }
        catch( Exception e )
          {
            // return default of true
            return true;
          }
    }

    // Sets the value of whether or not we enable alerts
    protected void setAlertsEnabled( boolean enabled )
    {
        data.setProperty( ALERT_ENABLED_KEY, Boolean.toString( enabled ) );
    }

    // Length to display the alert window
    //
    protected int getAlertDuration()
    {
        try
          {
            // A missing key, a non-String value or text that is not a whole number all give 10.
            if( data.get( ALERT_DURATION_KEY ) == null )
                return 10; // default to 10
            return Integer.valueOf(
                    (String) data.get( ALERT_DURATION_KEY ) )
                .intValue();
          }
        catch( Exception e )
          {
            // return default of 10
            return 10;
          }
    }

    // Sets the length to display the alert window
    //
    protected void setAlertDuration( int duration )
    {
        data.setProperty( ALERT_DURATION_KEY, Integer.toString( duration ) );
    }

    // Sets the length to display the alert window (String alternative)
    //
    protected void setAlertDuration( String duration )
    {
            // Stored unchecked; text that does not parse is read back as 10 by getAlertDuration.
            data.setProperty( ALERT_DURATION_KEY, duration );
    }
    
    // Gets the value of whether or not we play a sound for every alert
    //
    protected boolean getAlertPlaySound()
    {
        try
          {
            if( data.get( ALERT_PLAY_SOUND_KEY ) == null )
                return true; // default to true
            return Boolean.valueOf(
                    (String) data.get( ALERT_PLAY_SOUND_KEY ) )
                .booleanValue();
          }
        catch( Exception e )
          {
            // return default of true
            return true;
          }
    }

    // Sets the value of whether or not we play a sound for every alert
    //
    protected void setAlertPlaySound( boolean enabled )
    {
        data.setProperty( ALERT_PLAY_SOUND_KEY, Boolean.toString( enabled ) );
    }
    
    // Gets the transition effect used for the alert window
    //
    protected TransitionEffect getAlertTransitionEffect()
    {
        try
          {
            // Every effect is built with the current alert duration; an unknown value or a
            // non-String entry falls back to SlideEffect.
            if( data.get( ALERT_TRANISITION_EFFECT_KEY ) == null )
                return new SlideEffect(getAlertDuration()); // default to slide
            else if( ((String) data.get( ALERT_TRANISITION_EFFECT_KEY ) )
                    .equals( ALERT_TRANISITION_EFFECT_VALUE_SLIDE ) )
                return new SlideEffect(getAlertDuration());
            else if( ((String) data.get( ALERT_TRANISITION_EFFECT_KEY ) )
                .equals( ALERT_TRANISITION_EFFECT_VALUE_FADE ) )
                return new FadeEffect(getAlertDuration());
            else if( ((String) data.get( ALERT_TRANISITION_EFFECT_KEY ) )
                .equals( ALERT_TRANISITION_EFFECT_VALUE_NONE  ) )
                return new NullEffect(getAlertDuration());
            else // return SLIDE as the default
                return new SlideEffect(getAlertDuration());
          }
        catch( Exception e )
          {
            // return default of slide
            return new SlideEffect(getAlertDuration());
          }
    }
    
    // Sets the transition effect used for the alert window
    //
    protected void setAlertTransitionEffect( String effect )
    {
        data.setProperty( ALERT_TRANISITION_EFFECT_KEY, effect );
    }

    // Sets the transition effect from the effect's type
    //
    protected void setAlertTransitionEffect( TransitionEffect effect )
    {
      // Any other effect type leaves the stored value unchanged.
      if ( effect instanceof SlideEffect) 
        data.put( ALERT_TRANISITION_EFFECT_KEY, ALERT_TRANISITION_EFFECT_VALUE_SLIDE );
      else if ( effect instanceof NullEffect) 
        data.put( ALERT_TRANISITION_EFFECT_KEY, ALERT_TRANISITION_EFFECT_VALUE_NONE );
      else if ( effect instanceof FadeEffect) 
        data.put( ALERT_TRANISITION_EFFECT_KEY, ALERT_TRANISITION_EFFECT_VALUE_FADE);           
    }
    
    // Get the alert window corner ... NE, NW, SW or SE
    //
    protected String getAlertCorner()
    {
        try
          {
            // The stored value is returned unchecked, so a string other than the four corner
            // constants can come back.
            if( data.get( ALERT_CORNER_KEY ) == null )
                return ALERT_CORNER_VALUE_SE; // default to SE

            return (String) data.get( ALERT_CORNER_KEY );
          }
        catch( Exception e )
          {
            // return default of SE
            return ALERT_CORNER_VALUE_SE;
          }
    }

    // Sets the alert window corner ... NE, NW, SW or SE
    //
    protected void setAlertCorner( String corner )
    {
        data.setProperty( ALERT_CORNER_KEY, corner );
    }

    // Get the alert window type ... standard, lessObtrusive, disabled
    protected String getAlertWindowType()
    {
      try
        {
          // The default is ALERT_WINDOW_TYPE_LESS_INTRUSIVE, whose value is "lessObtrusive"; a
          // stored value is returned unchecked.
          if( data.get( ALERT_WINDOW_TYPE_KEY ) == null )
              return ALERT_WINDOW_TYPE_LESS_INTRUSIVE; // default to less intrusive
          return (String) data.get( ALERT_WINDOW_TYPE_KEY );
        }
      catch( Exception e )
        {
          // return default of less obtrusive
          return ALERT_WINDOW_TYPE_LESS_INTRUSIVE;
        }
    }

    // Sets the alert window type ... standard, lessObtrusive, disabled
    //
    protected void setAlertWindowType( String windowType )
    {
        data.setProperty( ALERT_WINDOW_TYPE_KEY, windowType );
    }

    // Gets the alert close automatically state
    //
    protected boolean getAlertAutoClose()
    {
        try
        {
          if( data.get( ALERT_CLOSE_AUTOMATICALLY_KEY ) == null )
            return true; // default to true
          // Any text other than "true" (ignoring case) reads as false.
          return Boolean.valueOf(
              (String) data.get( ALERT_CLOSE_AUTOMATICALLY_KEY ) )
              .booleanValue();
        }
        catch( Exception e )
        {
          // return default of true
          return true;
        }
    }

    // Sets the alert close automatically state
    //
    protected void setAlertAutoClose( boolean autoClose )
    {
      data.setProperty( ALERT_CLOSE_AUTOMATICALLY_KEY, Boolean.toString( autoClose ) );
    }
}
