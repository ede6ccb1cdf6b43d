/*
 * Reads the compiled AndroidManifest.xml of another installed package through a package context
 * and its asset manager, and pulls facts out of it with an XML pull parser. It can render the
 * whole manifest as indented text, find the resource id of the application's
 * networkSecurityConfig, check whether that config file trusts user-installed certificates, and
 * list the services protected by the VPN bind permission. getNetSecConFileID produces the id that
 * checkUserTrust expects. skipTag is shared by the scanners to jump over whole subtrees, so each
 * scan only looks at the nesting levels it cares about.
 */
package com.pelvitec.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.pelvitec.client.core.Z7Shared;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ManifestAnalyzer {
   private static final Logger logger = Logger.getLogger(ManifestAnalyzer.class);
   
	/**
	 * Get AndroidManifest.xml content for a specific package name
	 * Package name is case sensitive.
	 * 
	 * @param apkPackageName package name for which we need to dump AndroidManifest.xml
	 * @return stringBuffer filled with AndroidManifest.xml in string format, or null if the
	 *         package name is empty or its manifest cannot be opened
	 */
	public static StringBuffer getManifestText(String apkPackageName) {
		StringBuffer stringBuffer = null;
		int nextEvent = 0;
		AssetManager assetsManager = null;
		XmlResourceParser parser = null;
		Resources resources = null;
		int indent = 0;
		
	    if ( (null != apkPackageName) && (!apkPackageName.isEmpty()) )	{
		   stringBuffer = new StringBuffer();
		   
			try {       	   
				// createPackageContext with flags 0 gives a context for the named installed
				// package; an unknown name throws NameNotFoundException, which is caught below so
				// the method returns null.
				Context pc = Z7Shared.context.createPackageContext(apkPackageName, 0);
			    assetsManager = pc.getAssets();
			    // Resources over the target package's assets, with this app's display metrics and
			    // no configuration, so formatAttributes can turn "@id" attribute values into that
			    // package's strings rather than this app's.
			    resources = new Resources(assetsManager, Z7Shared.context.getResources().getDisplayMetrics(), null);
				parser = assetsManager.openXmlResourceParser("AndroidManifest.xml");
			} catch (Exception e) {
				logger.error(e);
				return null;
			}
			try {
				nextEvent = parser.getEventType();
				
				// nextToken is used instead of next so that comment, CDATA and
				// processing-instruction events reach the switch instead of being skipped or
				// merged into text.
				while (nextEvent != XmlResourceParser.END_DOCUMENT) {		
					switch (nextEvent) {
					
						// signal the start of tag
						case XmlResourceParser.START_TAG:
							// Indent is raised before a start tag and lowered after an end tag,
							// so each end tag lines up with its start tag and the root sits one
							// space in.
							indent++;
							stringBuffer.append("\n");
							appendIndent(stringBuffer, indent);
							// Each attribute goes on its own unindented line after the tag name,
							// so a tag with two attributes spans three lines before the closing
							// bracket.
							stringBuffer.append("<").append(parser.getName())
								.append( formatAttributes(parser, resources)).append(">");     
							break;
						case XmlResourceParser.END_TAG:
							stringBuffer.append("\n");
							appendIndent(stringBuffer, indent);
							stringBuffer.append("</").append(parser.getName()).append(">");
							indent--;
							break;				
						case XmlResourceParser.TEXT:
							// Text is appended in place, with no newline or indent.
							stringBuffer.append("").append(parser.getText());
							break;				
						case XmlResourceParser.CDSECT:
							stringBuffer.append("<![CDATA[").append(parser.getText()).append("]]>");
							break;
						case XmlResourceParser.COMMENT:
							stringBuffer.append("<!--").append(parser.getText()).append("-->");
							break;
						case XmlResourceParser.PROCESSING_INSTRUCTION:
							stringBuffer.append("<?").append(parser.getText()).append("?>");
							break;   
						default:
							break;
					}
					nextEvent = parser.nextToken();
				} // end while
	   	    } catch (Exception e) {
	   	    	logger.error(e);
	   	    } finally {
	   	    	// The parser is non-null here because the first try returns early if it cannot be
	   	    	// opened.
	   	    	parser.close();
	   	    }
     	}
	    return stringBuffer;  
	}

   /**
    * Returns the resource id held by the application element's networkSecurityConfig attribute, or
    * 0 when the name is null or empty, the manifest cannot be opened, there is no application
    * element or attribute, or parsing fails.
    */
   public static int getNetSecConFileID(String pkg) {
	   
	   int confIdentifier = 0;
	   
	   if ( (null != pkg) && (!pkg.isEmpty()) ) {
	      // Get an xml parser	
		   logger.debug("Getting config for: " + pkg);
	      XmlResourceParser parser = null;
			try {       	   
				Context context = Z7Shared.context.createPackageContext(pkg, 0);
			    AssetManager assetsManager = context.getAssets();
		         parser = assetsManager.openXmlResourceParser("AndroidManifest.xml");
			} catch (Exception e) {
				logger.error("Could get config for: " + pkg,e);
		         return confIdentifier;
			}
			try {
			int type;
		   // manifest is entered so its children are visited; any other child of manifest is
		   // skipped whole, so only manifest and its direct children are inspected.
		   while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
		   String tagName;
		
		         if (type == XmlPullParser.START_TAG) {
		            tagName = parser.getName();
		            switch (tagName) {
		               case "manifest":
		                  break;
		               case "application":
		                  logger.debug("Return config for: "+pkg);
		                  confIdentifier = getNetworkSecurityConfigId(parser);
		                  // Returning inside try still runs the finally block, so the parser is
		                  // closed.
		                  return confIdentifier;
		               default:
		                  skipTag(parser);
		                  break;
		            }
		         }
				}
			} catch (Exception e) {
				logger.error("Could not get config for: " + pkg, e);
				return confIdentifier;
			} finally {
				parser.close();
			}
			logger.debug("No config found for: "+pkg);
	   }
	   return confIdentifier;
	}
   
   /**
    * Must be called while the parser sits on the application start tag, since getAttributeValue
    * reads the attributes of the current start tag.
    */
   private static int getNetworkSecurityConfigId(XmlResourceParser parser) {
	   
		  // Resolve the networkSecurityConfig attribute to a resource id, 0 if it is absent or not a resource reference
		  return parseResourceId(parser.getAttributeValue("http://schemas.android.com/apk/res/android",
		        "networkSecurityConfig"));
	   }

   /**
    * Opens the compiled XML resource confIdentifier from pkg and reports whether the first
    * certificates element found outside debug-overrides has src equal to "user". A null or empty
    * package or an id of 0 returns false without parsing.
    */
   public static boolean checkUserTrust(String pkg, int confIdentifier) {
	      if ( (null == pkg) || (pkg.isEmpty()) || (0 == confIdentifier) ) {
	   		   logger.error("Invalid params during check user trusted certificate for: "+pkg);
	    	  return false;
	      }
	   	   logger.debug("Checking user trusted certificate for: "+pkg);
	      
	      boolean userTrusted = false;	   	    
                 
	      XmlResourceParser parser = null;
	      try {
	      Context pc = Z7Shared.context.createPackageContext(pkg, 0);
	      AssetManager assetsManager = pc.getAssets();
	      Resources resources = new Resources(assetsManager, Z7Shared.context.getResources().getDisplayMetrics(), null);
	         // getXml resolves the id against the target package's resources, which is why a
	         // Resources over its assets is built here.
	         parser = resources.getXml(confIdentifier);
			    int type;
			    while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
	         String tagName;
	
	         if (type == XmlPullParser.START_TAG) {
	               tagName = parser.getName();
	               // With no default case, base-config, domain-config, trust-anchors and similar
	               // elements are entered, so a certificates element under any of them counts;
	               // only debug-overrides is skipped whole.
	               switch (tagName) {
	                  case "debug-overrides":
	                     skipTag(parser);
	                     break;
	                  case "certificates":
	                     // Only the first match decides; later certificates elements are never
	                     // read.
	                     userTrusted = parser.getAttributeValue(null, "src").equals("user");
		                  logger.debug("User certificate trusted for: "+pkg+" = "+userTrusted);
	                     return userTrusted;
	               }
	         }
			    }
	      } catch(Exception x) {				   		   
	   		   logger.error("Could not check user trusted certificate for: "+pkg,x);
	   		   return userTrusted;
	      } finally {
	         if (parser != null) {
	            parser.close();
	         }
	      }
    	  // Reached only when the document ends without any certificates element outside
    	  // debug-overrides.
    	  logger.debug("User certificate trusted for: "+pkg+" = false");
	      return userTrusted;
	   }
   /**
    * Advances past the whole subtree of the start tag the parser sits on by counting depth: for
    * <a><b/></a> it goes 1, then 2 at b's start, 1 at b's end, 0 at a's end. It stops on the
    * matching end tag, so the caller's next call moves to the following sibling. On any other
    * event it throws IllegalStateException.
    */
   private static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException, IllegalStateException {
	      if (parser.getEventType() == XmlPullParser.START_TAG) {
				logger.finetrace("Skipping tag: "+parser.getName());
	      } else {
	         throw new IllegalStateException();
	      }

	      int depth = 1;

	      while (depth != 0) {
	         switch (parser.next()) {
	            case XmlPullParser.START_TAG:
	               ++depth;
	               break;
	            case XmlPullParser.END_TAG:
	               --depth;
	               break;
	         }
	      }
	   }

   /**
    * Helper method to dump certain number of spaces depending on indent.
    * 
    * @param sb StringBuffer in which we dump our spaces
    * @param indent number of spaces to dump
    */
	private static void appendIndent(StringBuffer sb, int indent) {
		if (null != sb)	{
		   for (int i = 0; i < indent; i ++) {
			   sb.append(" ");
		   }
		}
	}
      
   /**
    * Helper method to parse strings starting with a '@' - like strings for resources.
    * 
    * @param value the string to resolve
    * @param resources resources used to look up the referenced string
    * @return the resolved string, or the given value if it cannot be resolved
    */
   private static String resolveResourceString(String value, Resources resources) {
      // Only values starting with "@" and followed by a decimal number are looked up, e.g. "@123"
      // becomes getString(123). A non-numeric suffix, or an id that is not a string resource,
      // throws; the exception is ignored and the original text is kept.
      if (value != null && value.startsWith("@") && resources != null) {
         try {
            int id = Integer.parseInt(value.substring(1));

            value = resources.getString(id);
         } catch (Exception ignore) {
         }
      }
      return value;
   }
   
   private static int parseResourceId(String value) {
      int id = 0;

      // For example "@123" gives 123, while null, "", "true" or "@abc" give 0, which callers treat
      // as no resource.
      if (!TextUtils.isEmpty(value) && value.startsWith("@")) {
         try {
            id = Integer.parseInt(value.substring(1));
         } catch (Exception ignore) {
         }
      }

      return id;
   }
   
   private static CharSequence formatAttributes(XmlResourceParser parser, Resources resources) {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < parser.getAttributeCount(); i ++) {
    	  sb.append("\n").append(parser.getAttributeName(i)).append("=\"")
    	  	.append(resolveResourceString(parser.getAttributeValue(i), resources)).append("\"");
      }
      return sb;
   }

   
   /**
    * Lists the qualified class names of services in pkg's manifest whose android:permission is
    * BIND_VPN_SERVICE. A null or empty name or an unopenable manifest gives an empty list. A
    * failure midway gives the entries collected so far.
    */
   public static List<String> getVPNServices(String pkg) {
		  logger.debug("getVPNServices for: "+pkg);
	      List<String> s = new ArrayList<String>();
	 
	      if ( (null == pkg) || (pkg.isEmpty()) ) {
	         return s;
	      }
	   
	      // Get an xml parser
	      XmlResourceParser parser=null;
	      try {
	   	      Context pc = Z7Shared.context.createPackageContext(pkg, 0);
	      AssetManager assetsManager = pc.getAssets();
	          parser = assetsManager.openXmlResourceParser("AndroidManifest.xml");
	      } catch (Exception e) {
				logger.error(e);
	          return s;
	      }
	      int type;
	      try {
		      while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
		         String tagName;
		         if (type == XmlPullParser.START_TAG) {
		            tagName = parser.getName();
		            // manifest and application are entered so that services, as children of
		            // application, are reached; any other element, such as an activity, is skipped
		            // with its subtree.
		            switch (tagName) {
		               case "manifest":
		                  break;
		               case "application":
		                  break;
		               case "service":
		                  String permission = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "permission");
		                  if (!TextUtils.isEmpty(permission) && permission.equals("android.permission.BIND_VPN_SERVICE")) {
		                		logger.debug("Adding VPN Service for: "+pkg);
		                     s.add(qualifyName(parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name"), pkg));
		                     // Each service is skipped whole in both branches, so its
		                     // intent-filter and meta-data children are never examined by this
		                     // loop.
		                     skipTag(parser);
		                  } else {
		                     skipTag(parser);
		                  }
		                  break;
		               default:
		                  skipTag(parser);
		                  break;
		            }
		         }
		      }
	      } catch (Exception x) {				   		   
	   		   logger.error("Could not get all VPN Services for: "+pkg,x);
	      } finally {
	         parser.close();
	      }
	      return s;
	   }
   
   /**
    * A name that begins with a dot is relative to the package: ".Vpn" with pkg "com.example" gives
    * "com.example.Vpn". Any other name is returned unchanged.
    */
   private static String qualifyName(String name, String pkg) {
	      return name.startsWith(".") ? pkg + name : name;
   }
}
