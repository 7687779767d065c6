/*
 * Turns LDAP search results into organization-tree nodes and puts them in order. getOrgNodes
 * drains a search enumeration, skips entries whose DN is excluded and passes each remaining result
 * to getOrgNode. getOrgNode picks the person or group builder from the entry's objectClass values,
 * and the builders read the contact id, display name and parent flag from attributes named in
 * OrgTreeProps. Failures are logged and, when the caller passes an errors list, added to it rather
 * than thrown. The list is sorted by node type and then by name through a Collator whose locale
 * comes from configuration; the comparator, locale and collator are each built once on first use
 * and then reused.
 */
package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * Default implementation of <code>OrgNodeProvider</code> that represents a
 * <code>OrgNode</code> as a <code>OrgNodeImpl</code>
 */
public class DefaultOrgNodeProvider implements OrgNodeProvider {

   private static final Logger       logger = Logger.getLogger(DefaultOrgNodeProvider.class.getPackage().getName());
   private DefaultOrgNodeComparator  orgNodeComparator;
   /**
    * The locale and collator are resolved once on first use and cached, so later changes to the
    * locale properties have no effect on this instance.
    */
   private Locale                    locale;
   private Collator                  collator;

   /**
    * {@inheritDoc}
    */
   @Override
   public List<String> validate() {
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<OrgNode> getOrgNodes(String realm, NamingEnumeration<SearchResult> enm, List<SearchResultError> errors) {
      // Passes a null exclusion array, so only the DNs configured in OrgTreeProps are skipped.
      return getOrgNodes(realm, enm, null, errors);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<OrgNode> getOrgNodes(String realm, NamingEnumeration<SearchResult> enm, String[] excludeDnArray,
         List<SearchResultError> errors) {
      List<OrgNode> orgNodes = new ArrayList<OrgNode>();
      try {
         // A NamingException from hasMore or next ends the loop, but the nodes built before it are
         // kept, sorted and returned; the failure is reported as one error keyed by the realm
         // rather than by a DN.
         while (enm.hasMore()) {
            SearchResult sr = enm.next();
            if (!exclude(realm, sr.getNameInNamespace(), excludeDnArray)) {
               // getOrgNode returns null for entries that are neither person nor group or that
               // lack required data; those are left out of the result, and the reason has already
               // been logged.
               OrgNode orgNode = getOrgNode(sr, errors);
               if (null != orgNode) {
                  orgNodes.add(orgNode);
               }
            } else {
               if (logger.isLoggable(Level.FINE)) {
                  logger.fine(MessageFormat.format("Skipping excluded search result {0} ", sr.getNameInNamespace()));
               }
            }
         }
      } catch (NamingException e) {
         e.printStackTrace();
         String errMsg = MessageFormat.format("Search result enumeration ended early: {0}", e.toString());
         logger.warning(errMsg);
         if (null != errors) {
            errors.add(new SearchResultError(realm, errMsg));
         }
      }
      Comparator<OrgNode> orgNodeComparator = getOrgNodeComparator();
      // Sorting is skipped when the noSort property is true, which leaves the nodes in the order
      // the directory returned them.
      if (null != orgNodeComparator && !OrgTreeProps.getPropertyAsBoolean("noSort", false)) {
         Collections.sort(orgNodes, orgNodeComparator);
      }
      return orgNodes;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public synchronized Comparator<OrgNode> getOrgNodeComparator() {
      if (null == orgNodeComparator) {
         orgNodeComparator = new DefaultOrgNodeComparator();
      }
      return orgNodeComparator;
   }

   private class DefaultOrgNodeComparator implements Comparator<OrgNode> {

      @Override
      public int compare(OrgNode o1, OrgNode o2) {
         // Orders by type first, lower value first, and compares names only for nodes of the same
         // type, so all nodes of one type sort together; names go through the collator, which
         // gives locale-aware order rather than raw code-point order.
         if (o1.getType() != o2.getType()) {
            return (o1.getType() - o2.getType());
         } else {
            return getCollator().compare(o1.getName(), o2.getName());
         }
      }
   }

   protected synchronized Collator getCollator() {
      if (null == collator) {
         collator = Collator.getInstance(getLocale());
      }
      return collator;
   }

   protected synchronized Locale getLocale() {
      if (null == locale) {
         // A Locale is built from configuration only when localeLanguage is non-empty, and a
         // missing country or variant becomes an empty string, so language fr with no country
         // gives plain French; otherwise the JVM default locale is used.
         String language = OrgTreeProps.getProperty("localeLanguage");
         if (null != language && language.length() > 0) {
            // look for country and variant
            String country = OrgTreeProps.getProperty("localeCountry");
            if (null == country) {
               country = "";
            }
            String variant = OrgTreeProps.getProperty("localeVariant");
            if (null == variant) {
               variant = "";
            }
            locale = new Locale(language, country, variant);
         } else {
            locale = Locale.getDefault();
         }
      }
      return locale;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean exclude(String realm, String dn, String[] excludeDnArray) {
      // The caller's array is checked first and matched case-insensitively; the configured
      // exclusions are consulted only if no array entry matched, and a null array goes straight to
      // them.
      boolean exclude = false;
      if (null != excludeDnArray) {
         for (int i = 0; i < excludeDnArray.length; i++) {
            if (excludeDnArray[i].equalsIgnoreCase(dn)) {
               exclude = true;
               break;
            }
         }
      }
      if (!exclude) {
         // check configured exclusions as well
         exclude = OrgTreeProps.getExcludedDns().contains(dn);
      }
      return exclude;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public OrgNode getOrgNode(SearchResult sr, List<SearchResultError> errors) {
      OrgNode orgNode = null;
      // A null search result yields null without logging or recording an error.
      if (null != sr) {
         // The full attribute dump is built only at FINEST because it walks every attribute value;
         // FINE logs just the DN and the object classes.
         if (logger.isLoggable(Level.FINEST)) {
            logger.finest(MessageFormat.format(
                  "Attempting to create OrgNode for [{0}] objectClass [{1}] attribs [{2}]", sr
                        .getNameInNamespace(), getObjectClassDebugString(sr), getAttributeDebugString(sr)));
         } else if (logger.isLoggable(Level.FINE)) {
            logger.fine(MessageFormat.format("Attempting to create OrgNode for [{0}] objectClass [{1}]", sr
                  .getNameInNamespace(), getObjectClassDebugString(sr)));
         }
         // Person is tested before group, so an entry whose objectClass values match both lists
         // becomes a person node.
         if (isPerson(sr)) {
            orgNode = getOrgNodePerson(sr, errors);
         } else if (isGroup(sr)) {
            orgNode = getOrgNodeGroup(sr, errors);
         } else {
            String errMsg = MessageFormat.format(LogMessages.warn_notCreatingOrgNodeUnknownObjClass, sr
                  .getNameInNamespace(), getObjectClassDebugString(sr));
            logger.warning(errMsg);
            if (null != errors) {
               errors.add(new SearchResultError(sr.getNameInNamespace(), errMsg));
            }
         }

      }
      return orgNode;
   }

   public boolean isPerson(SearchResult sr) {
      return isPerson(sr.getAttributes());
   }

   public boolean isPerson(Attributes attrs) {
      return isObjectClass(attrs, OrgTreeProps.getPersonObjectClasses());
   }

   public boolean isGroup(SearchResult sr) {
      return isGroup(sr.getAttributes());
   }

   public boolean isGroup(Attributes attrs) {
      return isObjectClass(attrs, OrgTreeProps.getGroupObjectClasses());

   }

   /**
    * Returns false for a null target list without reading the search result.
    */
   protected boolean isObjectClass(SearchResult sr, List<String> targetObjectClasses) {
      boolean isObjectClass = false;
      if (null != targetObjectClasses) {
         isObjectClass = isObjectClass(sr.getAttributes(), targetObjectClasses);
      }
      return isObjectClass;
   }

   /**
    * Each objectClass value is lowercased before the lookup, so the target list must hold
    * lowercase names: a value inetOrgPerson matches only a list entry inetorgperson. Missing
    * attributes, a missing objectClass attribute or a NamingException while reading the values all
    * give false.
    */
   protected boolean isObjectClass(Attributes attrs, List<String> targetObjectClasses) {
      boolean isObjectClass = false;
      if (null != targetObjectClasses && null != attrs) {
         Attribute oc = attrs.get("objectClass");
         if (null != oc) {
            NamingEnumeration<?> ne = null;
            try {
               ne = oc.getAll();
               while (ne.hasMore()) {
                  String value = ((String) ne.next());
                  if (targetObjectClasses.contains(value.toLowerCase())) {
                     isObjectClass = true;
                     break;
                  }
               }
            } catch (NamingException e) {
               e.printStackTrace();
            }
         }
      }
      return isObjectClass;
   }

   @Override
   public OrgNode getOrgNodePerson(SearchResult sr, List<SearchResultError> errors) {
      return getOrgNodePerson(sr.getNameInNamespace(), sr.getAttributes(), errors);
   }
   
   @Override
   public OrgNode getOrgNodePerson(String dn, Attributes attrs, List<SearchResultError> errors) {
      OrgNode orgNode = null;
      // Repeats the person check so that this public overload also rejects non-person attributes
      // when it is called directly.
      if (isPerson(attrs)) {
         String contactId = null;
         // With useDnForContactId the DN itself is the contact id, so a node is created whenever
         // the DN is non-null; otherwise an entry without the configured contact-id attribute
         // yields no node and an error naming that attribute.
         if (OrgTreeProps.useDnForContactId()) {
            contactId = dn;
         } else {
            contactId = getContactId(attrs);
         }
         if (null != contactId) {
            orgNode = new OrgNodeImpl(dn, OrgNodeImpl.TYPE_PERSON);
            // The value 2 selects the person display-name attribute in getDisplayName.
            orgNode.setName(getDisplayName(2, attrs, dn));
            orgNode.setContactId(contactId);
            // The parent flag is stored as the string true or false under the isParent attribute.
            orgNode.setAttribute("isParent", String.valueOf(isParent(attrs)));
            orgNode.setAttributes(attrs);
         } else {
            String attrName = OrgTreeProps.getProperty("contactIdAttrib");
            String errMsg = MessageFormat.format(LogMessages.err_orgNodePersonFailedContactIdNotFound, dn,
                  attrName);
            logger.warning(errMsg);
            if (null != errors) {
               errors.add(new SearchResultError(dn, errMsg));
            }
         }
      } else {
         String errMsg = MessageFormat.format(LogMessages.err_orgNodePersonFailedWrongObjectClass, dn,
               getObjectClassDebugString(attrs));
         logger.warning(errMsg);
         if (null != errors) {
            errors.add(new SearchResultError(dn, errMsg));
         }
      }
      return orgNode;
   }

   public OrgNode getOrgNodeGroup(SearchResult sr, List<SearchResultError> errors) {
      OrgNode orgNode = null;
      String dn = sr.getNameInNamespace();
      Attributes attrs = sr.getAttributes();
      if (isGroup(attrs)) {
         // A dedicated group contact-id attribute takes precedence; only when it is absent does
         // the group fall back to its DN or to the person contact-id attribute, following the same
         // useDnForContactId switch as persons.
         String groupContactId = getGroupContactId(attrs);
         if (null == groupContactId) {
            if (OrgTreeProps.useDnForContactId()) {
               groupContactId = dn; // group is represented by its DN
            } else {
               groupContactId = getContactId(attrs);
            }
         }
         // Unlike a person, a group node is created even when no contact id is found; a null or
         // blank id is simply not set.
         orgNode = new OrgNodeImpl(dn, OrgNodeImpl.TYPE_GROUP);
         if (null != groupContactId && groupContactId.trim().length() > 0) {
            orgNode.setContactId(groupContactId);
         }
         // Any value other than 2, here 1, selects the group display-name attribute in
         // getDisplayName.
         orgNode.setName(getDisplayName(1, attrs, sr.getNameInNamespace()));
         orgNode.setAttributes(attrs);
      } else {
         String errMsg = MessageFormat.format(LogMessages.err_orgNodeGroupFailedWrongObjectClass, dn,
               getObjectClassDebugString(attrs));
         logger.warning(errMsg);
         if (null != errors) {
            errors.add(new SearchResultError(dn, errMsg));
         }
      }
      return orgNode;
   }

   private static String getObjectClassDebugString(SearchResult sr) {
      return getObjectClassDebugString(sr.getAttributes());
   }

   /**
    * Joins the objectClass values with commas and no spaces, for example top,person; returns a
    * fixed marker when the attribute is absent, and null for null attributes or when reading the
    * values fails.
    */
   private static String getObjectClassDebugString(Attributes attrs) {
      String debugStr = null;
      if (null != attrs) {
         Attribute oc = attrs.get("objectClass");
         if (null == oc) {
            return "<No objectClass attribute found>";
         }
         NamingEnumeration<?> ne = null;
         try {
            ne = oc.getAll();
            StringBuilder sb = new StringBuilder();
            while (ne.hasMore()) {
               sb.append(ne.next());
               if (ne.hasMore()) {
                  sb.append(",");
               }
            }
            debugStr = sb.toString();
         } catch (NamingException e) {
            e.printStackTrace();
         }
      }
      return debugStr;
   }

   /**
    * Builds a numbered list such as " 1. cn=Jo 2. objectClass=top,person", with the values of a
    * multi-valued attribute joined by commas.
    */
   private static String getAttributeDebugString(SearchResult sr) {
      String debugStr = null;
      try {
         NamingEnumeration<?> neAll = sr.getAttributes().getAll();
         int cnt = 0;
         StringBuilder sb = new StringBuilder();
         while (neAll.hasMore()) {
            cnt++;
            Attribute attr = (Attribute) neAll.next();
            String attrName = attr.getID();
            sb.append(" " + cnt + ". ");
            sb.append(attrName);
            sb.append("=");
            // The name test ignores case, so userPassword is masked too.
            if (attrName.toLowerCase().contains("password")) {
               // skip debugging password attrs
               sb.append("<value omitted>");
            } else {
               NamingEnumeration<?> ne = attr.getAll();
               while (ne.hasMore()) {
                  Object attrValue = ne.next();
                  // Values that are not strings are shown as <binary> instead of being printed.
                  if (!(attrValue instanceof String)) {
                     attrValue = "<binary>";
                  }
                  sb.append(attrValue);
                  if (ne.hasMore()) {
                     sb.append(",");
                  }
               }
            }
         }
         debugStr = sb.toString();
      } catch (NamingException e) {
         e.printStackTrace();
      }
      return debugStr;
   }

   /**
    * Casts the value returned by Attribute.get() for the configured contactIdAttrib to String;
    * returns null when the property is unset, the attribute is absent or the read throws
    * NamingException.
    */
   public String getContactId(Attributes attrs) {
      String contactId = null;
      try {
         String contactIdAttrib = OrgTreeProps.getProperty("contactIdAttrib");
         if (null != contactIdAttrib) {
            Attribute attrName = attrs.get(contactIdAttrib);
            if (null != attrName) {
               contactId = (String) attrName.get();
            }
         }
      } catch (NamingException e) {
         e.printStackTrace();
      }
      return contactId;
   }

   /**
    * Works the same way as getContactId but reads groupContactIdAttrib; a null result makes
    * getOrgNodeGroup fall back to the person contact-id rules.
    */
   public String getGroupContactId(Attributes attrs) {
      String groupContactId = null;
      try {
         String groupContactIdAttrib = OrgTreeProps.getProperty("groupContactIdAttrib");
         if (null != groupContactIdAttrib) {
            Attribute attr = attrs.get(groupContactIdAttrib);
            if (null != attr) {
               groupContactId = (String) attr.get();
            }
         }
      } catch (NamingException e) {
         e.printStackTrace();
      }
      return groupContactId;
   }

   @Override
   public String getParentDistinguishedName(Attributes attrs) {
      // Reads the configured parentDnAttrib the same way; the result is null when the property is
      // unset or the attribute is absent.
      String parentDn = null;
      try {
         String parentDNAttrib = OrgTreeProps.getProperty("parentDnAttrib");
         if (null != parentDNAttrib) {
            Attribute attrName = attrs.get(parentDNAttrib);
            if (null != attrName) {
               parentDn = (String) attrName.get();
            }
         }
      } catch (NamingException e) {
         e.printStackTrace();
      }
      return parentDn;
   }

   /**
    * Boolean.parseBoolean accepts true in any letter case; any other value, an absent attribute or
    * an unset isParentAttrib property gives false.
    */
   public boolean isParent(Attributes attrs) {
      boolean isParent = false;
      try {
         String attrName = OrgTreeProps.getProperty("isParentAttrib");
         if (null != attrName) {
            Attribute attr = attrs.get(attrName);
            if (null != attr) {
               isParent = Boolean.parseBoolean((String) attr.get());
            }
         }
      } catch (NamingException e) {
         e.printStackTrace();
      }
      return isParent;
   }

   public String getDisplayName(int type, Attributes attrs, String dn) {
      String displayName = null;
      try {
         String attrName = null;
         // Type 2 reads personDisplayNameAttrib, and any other type reads groupDisplayNameAttrib.
         if (2 == type) {
            attrName = OrgTreeProps.getProperty("personDisplayNameAttrib");
         } else {
            attrName = OrgTreeProps.getProperty("groupDisplayNameAttrib");
         }
         if (null != attrName) {
            Attribute attr = attrs.get(attrName);
            if (null != attr) {
               displayName = (String) attr.get();
            }
         }
      } catch (NamingException e) {
         e.printStackTrace();
      }
      // A missing, empty or whitespace-only name falls back to the DN, shortened to the value of
      // its first RDN when displayShortDnWhenApplicable is true.
      if (null == displayName || displayName.trim().length() == 0) {
         // use dn
         if (OrgTreeProps.getPropertyAsBoolean("displayShortDnWhenApplicable", false)) {
            displayName = extractShortDn(dn);
         } else {
            displayName = dn;
         }
      }
      return displayName;
   }

   private String extractShortDn(String dn) {
      String shortDn = dn;
      // e.g. cn=someone,ou=unit,dc=example,dc=com yields someone
      int equalsIndex = dn.indexOf("=");
      // The comma search starts at the first equals sign, so only the first RDN value is taken; a
      // DN such as cn=root with no later comma gives root, and a string with no equals sign is
      // returned unchanged.
      int commaIndex = dn.indexOf(",", equalsIndex);
      if (equalsIndex != -1 && commaIndex != -1) {
         shortDn = dn.substring(equalsIndex + 1, commaIndex);
      } else if (equalsIndex != -1 && commaIndex == -1) {
         shortDn = dn.substring(equalsIndex + 1);
      }
      return shortDn;
   }
}
