/*
 * Builds Condition objects from a serialized stream or from a short comma-separated text, choosing
 * the concrete class by the condition's type string. One lazily created instance registers the
 * condition classes with the inherited class registry, and getClassForType maps a type back to a
 * class. Reading from a stream takes two passes over a marked stream. A plain ConditionImpl reads
 * only the type, the stream is rewound, and the chosen subclass then reads the whole record, type
 * included.
 */
package com.ibm.collaboration.realtime.telephony.sti.rules;

import com.ibm.collaboration.realtime.telephony.sti.message.impl.STIClassFactoryImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class ConditionFactory
extends STIClassFactoryImpl
{

    private static ConditionFactory _instance;

    /**
     * Read-ahead limit for the mark; it must cover the two-byte UTF length plus the encoded type
     * text, or reset cannot return to the start of the record.
     */
    private static final int _maxTypeLength = 50;

    public static ConditionFactory getInstance()
    {
        // Created on the first call and returned unchanged on every later one.
        if (_instance == null)
            _instance = new ConditionFactory();
        return _instance;
    }

    private ConditionFactory()
    {
        // The concrete condition classes this factory is set up with.
        super.addClass(MatchCallingPartyNumber.class);
        super.addClass(MatchPresenceCondition.class);
        super.addClass(MatchDateTimeCondition.class);
    }

    public Condition createCondition(InputStream is)
    throws IOException
    {
        // Marking is required because the type is read twice; wrap a plain stream, for example in
        // a BufferedInputStream, before calling.
        if (!is.markSupported())
            throw new IOException("stream does not support marking");
        is.mark(_maxTypeLength);
        ConditionImpl condition = new ConditionImpl();
        condition.readFrom(is);
        // Rewinds to the start of the record so the concrete condition's own readFrom sees the
        // type prefix as well as its fields.
        is.reset();
        Condition ret = createCondition(condition.getType());
        ret.readFrom(is);
        return ret;
    }

    public Condition createCondition(String conditionType)
    {
        Condition condition = null;
        try {
            Class conditionClass = getClassForType(conditionType);
            // An unknown type only logs a warning and leaves the result null, as do the
            // instantiation failures below, so callers get null rather than an exception.
            if (conditionClass == null) {
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, "Could not find class for condition type " +
                               conditionType);
            } else
                condition = (Condition)conditionClass.newInstance();
        } catch (InstantiationException e) {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING,
                           "Could not instantiate class for condition type " + conditionType,
                           e);
        } catch (IllegalAccessException e) {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING,
                           "Illegal access to class for condition type " + conditionType, e);
        }
        return condition;
    }

    /**
     * Parses the text form type,value: the first field picks the class and an optional second
     * field sets its one value, and any further fields are ignored. For example "matchPresence,32"
     * gives a presence condition with status 32, which is STATUS_AVAILABLE (0x20); a non-numeric
     * status makes Integer.valueOf throw NumberFormatException.
     */
    public Condition createConditionFromString(String condition) {
        Condition c = null;
        String[] args = condition.split(",");
        if (args.length > 0) {
            c = createCondition(args[0]);
            if (c instanceof MatchPresenceCondition) {
                if (args.length>1) {
                    ((MatchPresenceCondition)c).setStatus(Integer.valueOf(args[1]));
                }
            }
            else if (c instanceof MatchCallingPartyNumber) {
                if (args.length>1) {
                    ((MatchCallingPartyNumber)c).setNumber(args[1]);
                }
            }
            else if (c instanceof MatchDateTimeCondition) {
                if (args.length>1) {
                    ((MatchDateTimeCondition)c).setDateSpec(args[1]);
                }
            }
        }
        return c;
    }

}
