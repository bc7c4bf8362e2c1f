/*
 * Wraps the AccessEnabler in a single shared object that runs TV-provider sign-in and
 * authorization for the app. setRequestor stores the requestor settings and creates the
 * AccessEnabler with the inner delegate. It then starts downloading the mvpd config XML and, on a
 * background thread, signs the requestor ID from the given credential stream before posting
 * setRequestor through a Handler. The downloaded config is parsed into Provider objects from
 * either of two XML layouts, DarkPhase parsing runs next, and onParseDarkPhaseComplete reports the
 * config status. Delegate callbacks merge AccessEnabler Mvpd data with config Providers, go to the
 * registered AuthenticationCallbackListener and are logged through AuthAspenLogger. A WebView
 * given to setWebView is watched for the redirect URL, which ends the login flow.
 */
package com.valdano.android.adobe;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.AccessEnablerException;
import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.valdano.android.adobe.crypto.SignatureGenerator;
import com.valdano.android.adobe.crypto.SigningCredential;
import com.valdano.android.adobe.ui.TveAuthenticationManager;
import com.valdano.android.aspen.AspenLogger;
import com.valdano.android.utils.NetworkClient;
import com.valdano.android.utils.NetworkClientCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements DarkPhase.OnParseDarkPhaseComplete because updateMvpdConfig registers this object
 * with DarkPhase, and config status is only reported once onParseDarkPhaseComplete is called back.
 */
public class Authentication implements DarkPhase.OnParseDarkPhaseComplete
{
    /**
     * Sent as clientVersion in the adobeInit event that setRequestor posts.
     */
    public static final String VERSION = "4.3.3.0";

	/**
	 * Compared case-insensitively with system ids and format os attributes, used as the attribute
	 * name in the newer config layout, and lowercased to search the visible list.
	 */
	private static final String MVPD_CONFIG_SYSTEM_ID = "Android";
	/**
	 * Status codes passed to setMvpdConfigStatus: AVAILABLE on the first dark-phase completion,
	 * UPDATED on later ones, UNAVAILABLE when a download or parse fails before any success,
	 * UPDATE_FAILED when it fails after one.
	 */
	public static final int STATUS_MVPD_CONFIG_AVAILABLE = 1;
	public static final int STATUS_MVPD_CONFIG_UNAVAILABLE = 0;
	public static final int STATUS_MVPD_CONFIG_UPDATED = 2;
	public static final int STATUS_MVPD_CONFIG_UPDATE_FAILED = 3;
    private static final String CLEAR_WEBVIEW = "about:blank";

	/**
	 * Host of the SAML authenticate URL, set in navigateToUrl; while it is non-null a login flow
	 * is in progress, so progress and showWebView callbacks are forwarded. It is cleared when the
	 * redirect URL is intercepted.
	 */
	private String targetDomain;
	/**
	 * Reset to MEDIUM and remapped from the provider's zoom in setSelectedProvider, but only
	 * applied in setWebView, so the WebView must be set up after the provider is chosen for the
	 * zoom to take effect.
	 */
	private WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
	/**
	 * Matched against device ids in the older config layout and against format size attributes in
	 * the newer one.
	 */
	private String mvpdConfigDeviceId;

	/**
	 * Created lazily by getInstance and never replaced, so all state here is shared by every
	 * caller in the process.
	 */
	private static Authentication _instance = null;
	/**
	 * Static flag read by checkAuthorization; while true, authorization never reaches the
	 * AccessEnabler.
	 */
	private static boolean adobeByPass=false;

    private NetworkClient client = new NetworkClient();
    /**
     * Replaced as a whole on each successful parse and empty until then; getProviders and the
     * provider lookups depend on whether it has entries.
     */
    private List<Provider> mvpdProviders = new ArrayList<Provider>();
    /**
     * Becomes true on the first dark-phase completion and is never reset here; it picks which
     * status code a later success or failure reports.
     */
    private boolean providersAvailable = false;
    /**
     * Set only when the delegate receives status 1, after which setRequestor short-circuits.
     */
    private boolean isRequestorCompleted = false;
    /**
     * Branding values are filled only from the root element of a newer-layout config whose brand
     * matches; they stay null otherwise and keep old values if a later config does not match.
     */
    private String displayName;
    private String logoUrl;
    private String retinaLogoUrl;
    private String loginMethod;

    private static final String TAG = "Authentication";
    private final static String ACCESS_ENABLER_FAILED = "Adobe Access Enabler initialization failed";

    //Aspen log variables
    private AuthAspenLogger authAspenLogger;
    /**
     * Null when initialize returned null; most event posting below is gated on this field, while
     * the events themselves go through authAspenLogger.
     */
    private AspenLogger aspenLogger;
    private String propertyName;
    private String mvpdConfigUrl;
    private String requestorId;
    private String adobeServerUrl;
    /**
     * Set by the delegate's selectedProvider and by setSelectedProvider, cleared by logout; used
     * to tag cancelLogin events.
     */
    private Provider selectedMvpd;

	private AuthenticationCallbackListener authenticationCallbackListener;
	/**
	 * Built on the signing thread in setRequestor from the credential stream.
	 */
	private SignatureGenerator signatureGenerator;

	/**
	 * AccessEnabler provided by Adobe
	 */
	private AccessEnabler accessEnabler;

    //set to false when a provider in dark phase is selected
	public Boolean checkLastProvider = true;

	/**
	 * Static, so it changes authorization for every user of the singleton; the Boolean is unboxed,
	 * so a null argument throws.
	 */
	public static void setAdobeByPass(Boolean adobeByPass)
	{
        Authentication.adobeByPass = adobeByPass; 
        Log.v(TAG, "setAdobeByPass|Authentication.adobeByPass="+Authentication.adobeByPass);
    }


	/*
	 * Hidden singleton constructor
	 */
	private Authentication() { }

	/*
	 * Get the singleton instance
	 */
	public static synchronized Authentication getInstance()
	{
		// The method is synchronized on the class, so concurrent first calls still create only one
		// instance.
		if (_instance == null) {
			_instance = new Authentication();
		}

		return _instance;
	}

	/*
	 * Set the requestor ID and load the mvpd config
	 */
	public synchronized void setRequestor(Context context, String propertyName, String mvpdConfigUrl, final String mvpdConfigDeviceId, String requestorId, final String providerUrl, InputStream sp) throws AuthenticationException
	{
        // The picker's manager receives this instance's callbacks and opens its screens from this context.
        TveAuthenticationManager.init(context);

        // Once the AccessEnabler has confirmed the requestor, all new arguments are ignored (the
        // stream sp is neither read nor closed) and only status 1 is reported again; with no
        // listener nothing is reported.
        if(isRequestorCompleted) {
             if (authenticationCallbackListener != null) {
                 //requestor is already set, report completion from a new thread
                 Thread requestorResponseThread = new Thread("responseThread")
                 {
                     public void run()
                     {
                         authenticationCallbackListener.setRequestorComplete(1);
                     }
                 };
                 requestorResponseThread.start();
            }
            return;
        }
		// Fields are stored before the AccessEnabler is created, so even if creation throws, they
		// already hold the new values; getMvpds matches brands against this propertyName.
		this.propertyName = propertyName;
		Log.v(TAG, "setRequestor|propertyName="+propertyName+"|this.propertyName="+this.propertyName);
		this.mvpdConfigUrl = mvpdConfigUrl;
		this.mvpdConfigDeviceId = mvpdConfigDeviceId;
		this.adobeServerUrl = providerUrl;
		this.requestorId = requestorId;

        // Aspen logging
        authAspenLogger = AuthAspenLogger.getInstance();
        // When initialize returns null, no event in this class is posted except those that check
        // only authAspenLogger.
        aspenLogger = authAspenLogger.initialize(context, propertyName);
        if (aspenLogger != null)
        {
            Map<String, Object> data = getAspenArguments();
            data.put("clientVersion", VERSION);
            data.put("requestor", this.requestorId);
            data.put("mvpdConfig", this.mvpdConfigUrl);
            // Starts false and becomes true only when the provider URL contains "staging".
            data.put("staging", false);

            if ((this.adobeServerUrl != null) && (this.adobeServerUrl.contains("staging")))
            {
                data.put("staging", true);
            }

            authAspenLogger.postAspenEventItem("adobeInit", data);
        }

		// If the AccessEnabler cannot be created, an error event is posted and
		// AuthenticationException is thrown; neither the config load nor the signing thread
		// starts.
		try
		{
			// Create the access enabler.
			accessEnabler = AccessEnabler.Factory.getInstance(context);

			// Set the access enabler's delegate to be our provider delegate.
			accessEnabler.setDelegate(accessEnablerCallback);

		} catch (Exception e)
		{
			Log.e(TAG, "AccessEnabler creation failed", e);
            if (this.authAspenLogger != null)
            {
                Map<String, Object> arguments = new HashMap<String, Object>();
                arguments.put("errorDescription", ACCESS_ENABLER_FAILED);
                arguments.put("errorMessage", e);
                this.authAspenLogger.postAspenEventItem("error", arguments);
            }
			throw new AuthenticationException(ACCESS_ENABLER_FAILED + " " + e);
		}


		// With no config URL the provider list stays empty, and getProviders then wraps every Mvpd
		// the AccessEnabler offers.
		if (mvpdConfigUrl != null)
		{
			updateMvpdConfig();
		}
			
		// Generate the signed requestor ID in a background thread
        Thread setRequestorThread = new Thread("SetRequestorThread")
		{
			public void run()
			{
			    InputStream stream = sp;
			    SigningCredential signingCredential = new SigningCredential(stream);
			    try
                {
                    stream.close();
                } catch (IOException ignore) {
                }
			    signatureGenerator = new SignatureGenerator(signingCredential);



				// Generate a signature
				String signedRequestorId;
				try
				{
					// Signs the requestorId field as it is when the thread runs.
					signedRequestorId = signatureGenerator.generateSignature(Authentication.this.requestorId);
				} catch (AccessEnablerException e)
				{
					Log.e(TAG, "signedRequestorId generation failed", e);
					// A signing failure goes straight to the listener from this thread and
					// bypasses the delegate, so isRequestorCompleted stays false, no
					// adobeInitFailure event is posted and a later setRequestor runs the full
					// setup again.
					authenticationCallbackListener.setRequestorComplete(0);
					return;
				}
				
				// The access enabler's setRequestor is posted to the handler
				final String signedRequestorIdFinal = signedRequestorId;
	            // The service provider URL list passed to the AccessEnabler always has exactly
	            // this one entry.
	            ArrayList<String> spUrls = new ArrayList<String>();
	            spUrls.add(providerUrl);
	            
	            final ArrayList<String> spUrlsFinal = spUrls;
	            
				String url = providerUrl;

				// A null or blank provider URL selects the setRequestor overload without a service
				// provider URL list.
				if (url != null && !url.trim().isEmpty())
				{
					// The Handler field is built with no Looper argument, so it posts to the
					// thread that created the singleton; that thread must have a Looper, and
					// setRequestor runs there rather than on the signing thread.
					handler.post(new Runnable()
					{
						public void run()
						{
							accessEnabler.setRequestor(Authentication.this.requestorId, signedRequestorIdFinal, spUrlsFinal);
						}
					});
                } else {
					handler.post(new Runnable()
					{
						public void run()
						{
							accessEnabler.setRequestor(Authentication.this.requestorId, signedRequestorIdFinal);
						}
					});
                }
			}
		};
		setRequestorThread.start();
	}

	/**
	 * Parses the older layout: root children named brand whose id equals propertyName, then
	 * enabled mvpd elements, then system children with id Android and enabled true, each producing
	 * a Provider named by the mvpd id. Under that system, a device whose id equals
	 * mvpdConfigDeviceId supplies coBrandingLogo urls as the cobrand image.
	 */
	private List<Provider> getMvpdsFromOld(String xmlString) throws Exception
	{
        Log.v(TAG, "getMvpdsFromOld");
        List<Provider> providers = new ArrayList<Provider>();
		try
		{
            //parse the xml
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));
			DocumentBuilderFactory docbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docb = docbf.newDocumentBuilder();
			Document resxml = docb.parse(is);
			Element e = resxml.getDocumentElement();

			NodeList propertyList = e.getChildNodes();
			for (int i = 0; i < propertyList.getLength(); i++)
            {
				Node property = propertyList.item(i);
				// Text and comment nodes between elements are skipped at every level.
				if (property.getNodeType() != Node.ELEMENT_NODE) continue;
				Element propertyByE = (Element) property;
				String propertyName = propertyByE.getNodeName();
				if (propertyName.equals("brand"))
                {
					String brandId = propertyByE.getAttribute("id");
					// DOM getAttribute gives an empty string for a missing attribute, so the null
					// checks here pass and a missing id simply fails to match.
					if ((brandId != null) && (brandId.equalsIgnoreCase(this.propertyName)))
                    {
	                    NodeList mvpdlist = property.getChildNodes();

	                    for(int j =0; j< mvpdlist.getLength(); j++)
                        {

	                    	Node mvpd = mvpdlist.item(j);
	    					if (mvpd.getNodeType() != Node.ELEMENT_NODE) continue;
	    					Element mvpdE = (Element) mvpd;
	    					String mvpdId = mvpdE.getAttribute("id");
	    					
	                    	String isEnabled = mvpdE.getAttribute("enabled");

        					if ((isEnabled != null)&&(isEnabled.equalsIgnoreCase("true")))
                            {
        						NodeList systemList = mvpdE.getChildNodes();
        						for(int k=0;k<systemList.getLength();k++)
                                {
                					Node system = systemList.item(k);
                					if (system.getNodeType() != Node.ELEMENT_NODE) continue;
                					Element systemE = (Element) system;
        							String systemName = systemE.getAttribute("id");
                                    String osEnabled = systemE.getAttribute("enabled");
                                    
        							
                                    if ((systemName != null)&&(systemName.equalsIgnoreCase(MVPD_CONFIG_SYSTEM_ID))
                                         &&(osEnabled != null)&&(osEnabled.equalsIgnoreCase("true")))
                                    {
        							
                                        // The provider is added as soon as its system matches, so
                                        // one with no matching device is still listed, only
                                        // without a cobrand image.
                                        Provider prov = new Provider(mvpdId);
                                        providers.add(prov);
                                        
            							NodeList deviceList = system.getChildNodes();
            							for(int l=0;l<deviceList.getLength();l++)
                                        {

                        					Node deviceNd = deviceList.item(l);
                        					if (deviceNd.getNodeType() != Node.ELEMENT_NODE) continue;

                        					Element deviceEle = (Element) deviceNd;
                        					String deviceName= deviceEle.getAttribute("id");
                        					if(deviceName == null) continue;
                        					// With no device id configured, no cobrand images are
                        					// read in this layout.
                        					if ((this.mvpdConfigDeviceId != null) && (deviceName.equalsIgnoreCase(this.mvpdConfigDeviceId)))
                                            {

        									NodeList mvpdConfList = deviceNd.getChildNodes();
        									for(int m=0;m<mvpdConfList.getLength();m++)
                                            {
        										Node resourceNd = mvpdConfList.item(m);
        										if (resourceNd.getNodeType() != Node.ELEMENT_NODE) continue;
        										Element resrcEle = (Element) resourceNd;
        										String resrcName= resrcEle.getNodeName();
                                                
        										if (resrcName.equals("coBrandingLogo"))
                                                {
                                                    Image img = new Image();
                                                    img.setUrl(resrcEle.getAttribute("url"));
                                                    prov.setCobrandImage(img);
        										}
        									}
        								}
        								
        							}
        						}
        						

        					}

						}
					}

				}
			}
			
		}
		}catch(Exception e)
		{
			// Rethrown so the onSuccess handler in updateMvpdConfig reports the config as
			// unavailable or failed.
			Log.v(TAG, " parse failed", e);
			throw e;
		}
		Log.v(TAG, "getMvpdsFromOld|providers.length="+providers.size());
		return providers;

	}	

	/**
	 * Picks the layout from the root brand attribute: missing or empty sends the same string to
	 * getMvpdsFromOld. Otherwise the root must be mvpdConfig with a brand equal to propertyName
	 * ignoring case; any other root gives an empty list, not an exception, so loading still counts
	 * as a success.
	 */
	private List<Provider> getMvpds(String xmlString) throws Exception
	{
        List<Provider> providers = new ArrayList<Provider>();
		try
		{
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));
			DocumentBuilderFactory docbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docb = docbf.newDocumentBuilder();
			Document resxml = docb.parse(is);
			Element e = resxml.getDocumentElement();
			String nodeName = e.getNodeName();

            String brandAtt = e.getAttribute("brand");
            
            if ((brandAtt == null) || (brandAtt.equals("")))
            {
            	return getMvpdsFromOld(xmlString);
            }

            
			if (nodeName.equals("mvpdConfig") && (brandAtt.equalsIgnoreCase(this.propertyName)))
                {
		                
                        // Branding is read from the root attributes; a missing attribute gives an
                        // empty string here.
                        this.displayName =  e.getAttribute("displayName");
                        this.logoUrl = e.getAttribute("logo");
                        this.retinaLogoUrl = e.getAttribute("retinaLogo");
                        this.loginMethod = e.getAttribute("loginMethod");
                        
		                NodeList mvpdlist = e.getChildNodes();

		                for(int i =0; i < mvpdlist.getLength(); i++)
		                {
					    	Node mvpd = mvpdlist.item(i);
					    	if (mvpd.getNodeType() != Node.ELEMENT_NODE) continue;
					    	Element mvpdEle = (Element) mvpd;
                            String mvpdEleNodeName = mvpdEle.getNodeName(); 
					    	// In this layout each child element carries its Android enablement as
					    	// an attribute named after MVPD_CONFIG_SYSTEM_ID.
					    	String systemEnabled = mvpdEle.getAttribute(MVPD_CONFIG_SYSTEM_ID);
                            
                            // geo and mvpdHelper children set static URLs on LocationServices and
                            // DarkPhase; parseDarkPhase reads the helper URL only after this whole
                            // parse returns.
                            if ((mvpdEleNodeName != null)&&(mvpdEleNodeName.equals("geo")))
                            {
                               LocationServices.setGeoLocationUrl(mvpdEle.getAttribute("url"));
                            }

                            if ((mvpdEleNodeName != null)&&(mvpdEleNodeName.equals("mvpdHelper")))
                            {
                                DarkPhase.setMvpdHelperUrl(mvpdEle.getAttribute("url"));
                            }
                            
                            // An mvpd is kept when its Android attribute is true, or false with
                            // visible set to all or naming android. For example Android="false"
                            // visible="iOS,Android" lowercases to "ios,android", contains
                            // "android" and is kept; Android="false" with no visible attribute is
                            // dropped, as is a missing Android attribute.
                            Boolean mvpdVisible = false;
                            Boolean shouldAddMvpd = false;
                            if ((mvpdEleNodeName != null)&&(mvpdEleNodeName.equals("mvpd")) )
                                 
                            {
                               String visibleSystems = mvpdEle.getAttribute("visible");

                               // The all test uses the raw attribute ignoring case, while the list
                               // test is a plain substring search on the lowercased value.
                               if (!visibleSystems.isEmpty())
                               {
                               	   visibleSystems = visibleSystems.toLowerCase(Locale.US);
                               	   String curSystemToLowerCase = MVPD_CONFIG_SYSTEM_ID.toLowerCase(Locale.US);
								   if (mvpdEle.getAttribute("visible").equalsIgnoreCase("all") ||
										    visibleSystems.contains(curSystemToLowerCase))
                               	   {
                               	   	   mvpdVisible = true;
                               	   }
                               }
                            }
					    	if ((systemEnabled != null)&&(systemEnabled.equalsIgnoreCase("true") ||
							    		(systemEnabled.equalsIgnoreCase("false") &&( mvpdVisible) ) ) )
					    		 

                            {
					    		shouldAddMvpd = true;
							}	
                            
                    		// Non-mvpd children such as geo and mvpdHelper reach the else branch
                    		// and add nothing beyond their effects above.
                    		if ((mvpdEleNodeName != null)&&(mvpdEleNodeName.equals("mvpd")) &&
							    				systemEnabled != null && shouldAddMvpd)
                            {
        						String mvpdId= mvpdEle.getAttribute("id");
								//mvpd entries without an id are skipped
                                if(mvpdId != null && !mvpdId.trim().equals("")) {
                                    Provider prov = new Provider(mvpdId);
                                    providers.add(getProvider(mvpdEle, prov, true));
                                } else
                                    continue;
 							   
                        }else
                        {
                            // continuing to the next mvpd element
                            Log.d(TAG, "not getting providers");
					    	continue;
					    }

					}

					   
				}else
                {
					Log.d(TAG, "failed here");
				}
			}catch(Exception e)
    				{
    				  Log.v(TAG, "mvpd config parse failed", e);
    				  throw e;
    				}
		return providers;
	}
	
	/**
	 * Uses the helper URL left by the last getMvpds call; the status callback arrives later
	 * through onParseDarkPhaseComplete, registered in updateMvpdConfig.
	 */
	private void parseDarkPhase(List<Provider> providers)
	{
        DarkPhase.parseDarkPhaseConfig(DarkPhase.getMvpdHelperUrl(), providers);
    }

	/**
	 * Fills prov from an mvpd element, reading its top-level attributes only on the first call.
	 * The first format child with os Android and size equal to the device id is processed by a
	 * recursive call after the loop, so its cobrand, picker and screen values overwrite those from
	 * the mvpd element.
	 */
	private Provider getProvider(Element mvpdEle,Provider prov,boolean isFirstTime)
	{
        
		if(isFirstTime == true)
		{
			// A missing or non-numeric primaryOrder makes parseInt throw and leaves the provider
			// non-primary; "2" sets order 2 and marks it primary.
			String primOrderStr = mvpdEle.getAttribute("primaryOrder");

			if(primOrderStr != null)
			{
				try
				{
					prov.setPrimaryOrder(Integer.parseInt(primOrderStr));
					prov.setPrimary(true);
				}catch(NumberFormatException e)
				{

				}
			}

			// Country and display name are passed on as raw strings; a missing attribute arrives
			// as an empty string rather than reaching the log branch.
			String countryStr = mvpdEle.getAttribute("country");

			if(countryStr != null)
			{   
				prov.setCountryCodes(countryStr);
			}
			else{
				Log.d(TAG,"Parse country is not found");
			}
			
			String dispStr = mvpdEle.getAttribute("displayName");

			if(dispStr != null)
			{
				prov.setDisplayName(dispStr);
			}
			else{
				Log.d(TAG,"Parse name is not found");
			}
	   }

		
		
		Element formatEle = null;

		NodeList mvpdEList = mvpdEle.getChildNodes();

		for(int j = 0; j < mvpdEList.getLength(); j++){

			Node mvpdResN = mvpdEList.item(j);
			if(mvpdResN.getNodeType() != Node.ELEMENT_NODE) continue;
			Element mvpdResEle = (Element) mvpdResN;
			String secResNodeName= mvpdResEle.getNodeName();
            // Cobrand and picker children build an Image the same way: retina="true" puts it in
            // the retina slot, otherwise the normal slot. A later element of the same kind
            // replaces the earlier one in that slot.
            if(secResNodeName.equalsIgnoreCase("cobrand"))
			{
                Image img = new Image();
                img.setUrl(mvpdResEle.getAttribute("url"));
                img.setCallbackUrl(mvpdResEle.getAttribute("callbackUrl"));
                
                String isRetinaAtrStr = mvpdResEle.getAttribute("retina");
                if(isRetinaAtrStr != null && isRetinaAtrStr.equalsIgnoreCase("true"))
				{
					img.setRetina(true);

				}
				
                // Missing or non-numeric height and width are ignored, leaving the Image defaults.
                try
                {
                    img.setHeight(Integer.parseInt(mvpdResEle.getAttribute("height")));
				}catch(NumberFormatException e)
				{

				}
                try
                {
                    img.setWidth(Integer.parseInt(mvpdResEle.getAttribute("width")));
                }catch(NumberFormatException e)
                {
                    
                }
                if(img.isRetina())
                {
                    prov.setCobrandRetinaImage(img);
                    
                }else
				{
                    prov.setCobrandImage(img);
				}
            }else if(secResNodeName.equalsIgnoreCase("picker"))
			{
                Image img = new Image();
                img.setUrl(mvpdResEle.getAttribute("url"));
                img.setCallbackUrl(mvpdResEle.getAttribute("callbackUrl"));
                
                String isRetinaAtrStr = mvpdResEle.getAttribute("retina");
                if(isRetinaAtrStr != null && isRetinaAtrStr.equalsIgnoreCase("true"))
				{
					img.setRetina(true);

				}
				
                try
                {
                    img.setHeight(Integer.parseInt(mvpdResEle.getAttribute("height")));
				}catch(NumberFormatException e)
				{

				}
                try
                {
                    img.setWidth(Integer.parseInt(mvpdResEle.getAttribute("width")));
                }catch(NumberFormatException e)
                {
                    
                }
                if(img.isRetina())
                {
                    prov.setPickerRetinaImage(img);
                    
                }else
				{
                    prov.setPickerImage(img);
				}
            }
			else if (secResNodeName.equalsIgnoreCase("screen"))
				{
				   // The raw zoom string is mapped later in setSelectedProvider: far or close,
				   // with anything else giving MEDIUM.
				   prov.setZoom(mvpdResEle.getAttribute("zoom"));
				}
			else if (formatEle == null && secResNodeName.equalsIgnoreCase("format"))
            {
				String osString = mvpdResEle.getAttribute("os");
				String sizeStr = mvpdResEle.getAttribute("size");
				if ((osString != null)&&(osString.equalsIgnoreCase(MVPD_CONFIG_SYSTEM_ID))&&
            		(sizeStr != null)&&(sizeStr.equalsIgnoreCase(mvpdConfigDeviceId)))
				{
					formatEle = mvpdResEle;
				}
             }
		}// for mvpdAtt
		
		if(formatEle != null)
		{
			return getProvider(formatEle,prov,false);
		}
		
		return prov;
}	

	/**
	 * Null until a newer-layout config with a matching brand has been parsed.
	 */
	public String getDisplayName()
	{
		return this.displayName;
	}

	public String getLogoUrl()
	{
		return this.logoUrl;
	}

	public String getRetinaLogoUrl()
	{
		return this.retinaLogoUrl;
	}

	public String getLoginMethod()
	{
		return this.loginMethod;
	}

	/*
	 * Set the listener for authentication callbacks
	 */
	public synchronized void setAuthenticationCallbackListener(AuthenticationCallbackListener listener)
	{
		// Most callbacks call the listener with no null check, so it has to be set before
		// setRequestor or updateMvpdConfig can call back.
		authenticationCallbackListener = listener;
	}

	
	/**
	 * Handler used to post the access enabler's setRequestor calls.
	 */
	private Handler handler = new Handler();



	/*
	 * Set the webview used for authentication
	 */
	public synchronized void setWebView(WebView mWebView)
	{
	
        
        // Both clients read targetDomain and the listener, so the login flow only shows and hides
        // this view once navigateToUrl has started it.
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // On press and release the view asks for focus if it lacks it; returning false
                // still lets the WebView handle the touch itself.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus())
                        {
                            v.requestFocus();
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

		WebSettings browserSettings = mWebView.getSettings();
        browserSettings.setJavaScriptEnabled(true);
        browserSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // zoomDensity is copied at this point; a provider chosen later does not change an already
        // configured view.
        browserSettings.setDefaultZoom(zoomDensity);
	}

	/*
	 * Callback for when progress has changed
	 */
	private final WebChromeClient webChromeClient = new WebChromeClient()
	{
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);

			// Progress is forwarded only for http or https pages during an active flow, so blank
			// or non-web loads are not reported.
			if ((view.getUrl() != null)&&(view.getUrl().toLowerCase(Locale.US).startsWith("http")) && (targetDomain != null))
			{
				Log.v(TAG, "webChromeClient|onProgressChanged|newProgress=" + newProgress+"|url="+ view.getUrl());
				authenticationCallbackListener.onWebviewProgressChanged(newProgress);
			}
			
		}
	};

	/*
	 * WebViewClient that detects the Adobe redirect URL and shows or hides the webview.
	 */
	private final WebViewClient webViewClient = new WebViewClient()
	{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The library's redirect constant is URL-decoded before the exact string comparison
            // with the loading URL.
            if (url.equals(URLDecoder.decode(AccessEnabler.ADOBEPASS_REDIRECT_URL)))
            {
                // Clearing targetDomain after the token fetch keeps a repeated redirect from
                // fetching the token twice; the view is hidden either way.
                if (Authentication.this.targetDomain != null)
                {
                    // Initiate a token fetch to stop interaction with the webview and give us a credential
                    Authentication.this.accessEnabler.getAuthenticationToken();
                    Authentication.this.targetDomain = null;
                }
				Authentication.this.authenticationCallbackListener.hideWebView();

            }

            // Always return false to let the URL load
            return false;
        }

		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			if (targetDomain != null && url != null && (adobeServerUrl == null || !url.toLowerCase(Locale.US).startsWith(adobeServerUrl, url.indexOf("://") + 3)))
			{
				authenticationCallbackListener.showWebView();
			}
		}
	};


	/**
	 * Implementation of IAccessEnablerDelegate to handle callbacks from Adobe component.
	 */
	private IAccessEnablerDelegate accessEnablerCallback = new IAccessEnablerDelegate()
	{
		// With config providers, keeps config order and keeps only those the AccessEnabler also
		// offers, comparing ids ignoring case and merging each with its Mvpd. Offered mvpds
		// missing from the config are dropped; with an empty config every offered mvpd is wrapped
		// in a new Provider.
		private ArrayList<Provider> getProviders(ArrayList<Mvpd> mvpds)
		{
            ArrayList<Provider> filteredMvpd = new ArrayList<Provider>();

			if (Authentication.this.mvpdProviders.size() > 0)
			{
            	for(Provider tmpProvider : Authentication.this.mvpdProviders)
                {
            		for(int i =0; i < mvpds.size(); i++)
                    {
            			Mvpd tmpMvpd = mvpds.get(i);
                        if (tmpMvpd.getId().equalsIgnoreCase(tmpProvider.getMVPD()))
                        {
	                    	filteredMvpd.add(tmpProvider.getUpdatedProvider(tmpMvpd));
	                    	break;
                        }

                    }

                }
			}
            else
            {
            	for(int i =0; i < mvpds.size(); i++)
                {
        			Mvpd tmpMvpd = mvpds.get(i);

        			filteredMvpd.add(new Provider(tmpMvpd.getId()).getUpdatedProvider(tmpMvpd));
                }
            }

			Log.v(TAG, "getProviders|filteredMvpd.length="+filteredMvpd.size());
			return filteredMvpd;
		}

		public void displayProviderDialog(ArrayList<Mvpd> mvpds)
		{
			Log.v(TAG, "displayProviderDialog|mvpds.length="+mvpds.size());
			ArrayList<Provider> filteredProviders = getProviders(mvpds);

			/* handle aspen logging for a provider dialog presentation */
			if(aspenLogger != null)
			{
				// Builds a comma-joined id list with a trailing comma, for example "a,b,", then
				// URL-encodes it as UTF-8; if encoding fails the event is posted without a list
				// entry.
				String providerList = "";
				for(Provider mvpd:filteredProviders)
				{
					providerList += mvpd.getMVPD() + ",";
				}
				
				Map<String, Object> data = new HashMap<String, Object>();
				try
				{
					data.put("list", URLEncoder.encode(providerList, "UTF-8"));
				} catch (UnsupportedEncodingException e)
				{					
				}

				authAspenLogger.postAspenEventItem("providerList", data);
			}

			authenticationCallbackListener.displayProviderDialog(filteredProviders);
		}

		public void navigateToUrl(String urlString)
		{
			Log.v(TAG, "navigateToUrl|url="+urlString);
			// The SAML path must appear after the start of the URL; its host then becomes
			// targetDomain, which marks the flow as active.
			if(urlString.indexOf("/authenticate/saml") > 0)
			{
				try
				{
					URL url = new URL(urlString);
					targetDomain = url.getHost();
				} catch (MalformedURLException e)
				{
					Log.e(TAG, "bad url", e);
				}
			}

			// Only http and https URLs are passed to the listener; any other URL triggers a fresh
			// checkAuthentication instead.
			if (urlString.startsWith("http"))
			{
				authenticationCallbackListener.navigateToUrl(urlString);

			}
            else
			{
				Authentication.this.checkAuthentication();
			}
		}

		public void preauthorizedResources(ArrayList<String> resourceIds)
		{
			authenticationCallbackListener.preauthorizedResources(resourceIds);
		}

		public void selectedProvider(Mvpd mvpd)
		{
			Log.v(TAG, "selectedProvider|mvpd="+(mvpd != null ? mvpd.getId() : null));
			// A null selection goes to the listener as null and leaves selectedMvpd unchanged.
			if (mvpd == null)
			{
				authenticationCallbackListener.selectedProvider(null);
				return;
			}
            Provider provider = new Provider(mvpd.getId());
			for (int i = 0; i < mvpdProviders.size(); i++)
			{
				Provider thisone = mvpdProviders.get(i);
				// The config id is used as a regular expression that must match the whole
				// AccessEnabler id; with no match a bare Provider for that id is used.
				if (mvpd.getId().matches(thisone.getMVPD()))
				{
					provider = thisone.getUpdatedProvider(mvpd);
					Log.v(TAG, "selectedProvider|found the provider for the mvpd");
					break;
				}
			}


			// A dark-phase provider is deselected through setSelectedProvider(null), which posts
			// cancelLogin and clears the choice in the AccessEnabler, yet it is still stored and
			// passed to the listener.
			if(provider.isInDarkPhase) {
				Log.d(TAG, "Provider in dark phase, logging out");
				checkLastProvider = false;
				setSelectedProvider(null);
				authAspenLogger.postAspenEventItem("darkProviderSelected", null);
			}

			selectedMvpd = provider;

			authenticationCallbackListener.selectedProvider(provider);
		}

		public void sendTrackingData(Event event, ArrayList<String> parameters)
		{
			// Only authentication events with at least four parameters are looked at; success is
			// logged when item 0 is "true" and item 3 is "false".
			if ((authAspenLogger != null)&&(event.getType() == Event.TYPE_AUTHENTICATION)&&(parameters.size() >= 4))
			{

				if ("true".equals(parameters.get(0))&&"false".equals(parameters.get(3)))
				{
					  // Item 0: boolean, true on success
					  // Item 1: string, provider ID
					  // Item 2: string, user ID
					  Map<String, Object> data = getAspenArguments();
					  data.put("mvpdID", parameters.get(1));
					  data.put("userID", parameters.get(2));
					  authAspenLogger.postAspenEventItem("authenticationSuccess", data);
				}
			}
			
			// Every tracking event reaches the listener, logged or not.
			authenticationCallbackListener.onSendTrackingData(event, parameters);
		}
	
		public void setAuthenticationStatus(int status, String errorCode)
		{
			Log.d(TAG, "setAuthenticationStatus("+status+", "+errorCode+")|authenticationCallbackListener="+authenticationCallbackListener+"|this="+this);
			authenticationCallbackListener.setAuthenticationStatus(status, errorCode);
		}
	
		public void setRequestorComplete(int status)
		{
			Log.d(TAG, "setRequestorComplete(" + status + ")");

            // Only status 1 marks the requestor as set; any other status lets a later setRequestor
            // run the full setup again.
            if (status == 1)
            {
                isRequestorCompleted = true;
            }
            
            if (aspenLogger != null)
            {
                if (status == 1)
                {
                    Map<String, Object> data = getAspenArguments();
                    data.put("serverUrl", adobeServerUrl);
                    authAspenLogger.postAspenEventItem("adobeInitSuccess", data);
                }
                else
                {
                    authAspenLogger.postAspenEventItem("adobeInitFailure", null);
                }
            }
            
			authenticationCallbackListener.setRequestorComplete(status);
		}

		public void setToken(String token, String resourceId)
		{
			Log.d(TAG, "setToken");
			if (aspenLogger != null)
			{
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("resource", resourceId);
				authAspenLogger.postAspenEventItem("authorizationSuccess", data);
			}
			authenticationCallbackListener.setToken(token, resourceId);
		}

		public void tokenRequestFailed(String resourceId, String errorCode, String errorDescription)
		{
			Log.d(TAG, "tokenRequestFailed(" + resourceId + ", " + errorCode +", " + errorDescription +")");
			if (aspenLogger != null)
			{
				Map<String, Object> data = new HashMap<String, Object>();

				data.put("resource", resourceId);
				data.put("errorCode", errorCode);
				data.put("errorDescription", errorDescription);
				authAspenLogger.postAspenEventItem("authorizationFailure", data);
			}
			authenticationCallbackListener.tokenRequestFailed(resourceId, errorCode, errorDescription);
		}

		@Override
		public void setMetadataStatus(MetadataKey key, MetadataStatus status)
		{
			authenticationCallbackListener.setMetadataStatus(key, status);
		}
	};

	/**
	 * These wrappers need a successful setRequestor first, because accessEnabler stays null until
	 * then.
	 */
	public synchronized void checkAuthentication()
	{
		Log.v(TAG, "checkAuthentication");
		accessEnabler.checkAuthentication();
	}

	public synchronized void getAuthentication()
	{
		Log.d(TAG, "getAuthentication");
		accessEnabler.getAuthentication();
	}

	public synchronized void checkAuthorization(final String resourceId)
	{
		Log.d(TAG, "checkAuthorization");
		// In bypass mode an empty token for the resource is reported on a new thread, no
		// authorizationAttempt is logged and the AccessEnabler is not asked.
		if (adobeByPass)
		{
            if (authenticationCallbackListener != null) {
				//report an empty token from a new thread
                Thread requestorResponseThread = new Thread()
                {
                    public void run()
                    {
                        authenticationCallbackListener.setToken("", resourceId);
                    }
                };
                requestorResponseThread.start();
            }
        }
		else
		{
			if (aspenLogger != null)
			{
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("resource", resourceId);
				authAspenLogger.postAspenEventItem("authorizationAttempt", data);
			}
			accessEnabler.checkAuthorization(resourceId);
		}
	}
	
	public synchronized void getAuthorization(String resourceId)
	{
		Log.v(TAG, "getAuthorization|selectedMvpd="+ selectedMvpd);
		// Goes through the same bypass check as checkAuthorization.
		checkAuthorization(resourceId);
	}

	public synchronized void getAuthenticationToken()
	{
		accessEnabler.getAuthenticationToken();
	}

	public synchronized void checkPreauthorizedResources(ArrayList<String> resources)
	{
		accessEnabler.checkPreauthorizedResources(resources);
	}

	/**
	 * A null mvpdId means the picker was cancelled: cancelLogin is posted with the previous
	 * selection's id when there is one, and the zoom falls back to MEDIUM.
	 */
	public synchronized void setSelectedProvider(final String mvpdId)
	{
		Log.d(TAG, "setSelectedProvider|mvpdId="+mvpdId);
		if (aspenLogger != null)
		{
			Map<String, Object> data = new HashMap<String, Object>();
			if (mvpdId != null)
			{
				data.put("mvpdID", mvpdId);
				data.put("requestorID", requestorId);
				authAspenLogger.postAspenEventItem("authenticationAttempt", data);
			}
			// null mvpdId implies pick provider cancel							
			else
			{
				if (selectedMvpd != null)
				{
					data.put("mvpdID", selectedMvpd.getMVPD());
				}
				authAspenLogger.postAspenEventItem("cancelLogin", data);
			}
		}

		zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		if (mvpdId != null)
		{
            for (Provider provider: mvpdProviders)
            {
	            // Here mvpdId is the regular expression and must match the whole config id, the
	            // reverse of the lookup in the delegate's selectedProvider.
	            if (provider.getMVPD().matches(mvpdId))
	            {
	                selectedMvpd = provider;
	                String zoom = provider.getZoom();
                    if (zoom != null)
                    {
	                    if (zoom.equalsIgnoreCase("far"))
	                    {
	                    	zoomDensity = WebSettings.ZoomDensity.FAR;
	 	                }
                    	else if (zoom.equalsIgnoreCase("close"))
	                    {
	                    	zoomDensity = WebSettings.ZoomDensity.CLOSE;
                        }
	                }

                    break;
                }
            }
		}
		
		// The AccessEnabler is always told, including when mvpdId is null or matches no config
		// provider.
		accessEnabler.setSelectedProvider(mvpdId);
	}

    /**
     * Every event built from this map starts with requestorID, which is null before setRequestor.
     */
    private Map<String, Object> getAspenArguments()
    {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("requestorID", requestorId);
        return data;
    }
	
	public synchronized void getSelectedProvider()
	{
		Log.d(TAG, "getSelectedProvider");
		accessEnabler.getSelectedProvider();
	}

	public synchronized void getMetadata(MetadataKey key)
	{
		accessEnabler.getMetadata(key);
	}

	/**
	 * Clears only the local selection before the AccessEnabler logout; providers, requestor state
	 * and branding stay as they are.
	 */
	public synchronized void logout()
	{
		Log.d(TAG, "-----logout----");

        if (aspenLogger != null)
        {
            authAspenLogger.postAspenEventItem("logout", null);
        }

		selectedMvpd = null;
		accessEnabler.logout();
	}

    /**
     * Reads the flag without the lock, so it can lag just behind a completion arriving on another
     * thread.
     */
    public boolean isRequestorSet()
    {
        return isRequestorCompleted;
    }

    /**
     * Replaces the stored URL and then reloads, so later event data and log lines use the new URL.
     */
    public synchronized void updateMvpdConfig(String mvpdConfigUrl)
    {
        this.mvpdConfigUrl = mvpdConfigUrl;
        updateMvpdConfig();
    }

    /**
     * The download is asynchronous; each call registers this object with DarkPhase again, and the
     * callbacks read mvpdConfigUrl when they run, not when the request started.
     */
    public synchronized void updateMvpdConfig()
    {

        if (aspenLogger != null)
        {
            Map<String, Object> data = getAspenArguments();
            data.put("mvpdConfig", mvpdConfigUrl);
            authAspenLogger.postAspenEventItem("mvpdConfigLoadAttempt", data);
        }
				
        DarkPhase.setOnParseDarkPhaseCompleteListener(this);

	    client.get(this.mvpdConfigUrl, new NetworkClientCallback()
	    {
            
            public void onFailure(Throwable error, String content)
	        {
	            Log.e(TAG, mvpdConfigUrl + " download failed!", error);
                
                // A failure before any config has loaded reports UNAVAILABLE; after one it reports
                // UPDATE_FAILED and the earlier providers stay in use.
                if (!providersAvailable)
                {
                    authenticationCallbackListener.setMvpdConfigStatus(STATUS_MVPD_CONFIG_UNAVAILABLE);
                }
                else
                {
                    authenticationCallbackListener.setMvpdConfigStatus(STATUS_MVPD_CONFIG_UPDATE_FAILED);
                }


                if (aspenLogger != null)
                {
                    Map<String, Object> data = getAspenArguments();
                    data.put("mvpdConfig", mvpdConfigUrl);
                    authAspenLogger.postAspenEventItem("mvpdConfigLoadFailure", data);
                }
	        }

	        public void onSuccess(String xmlString)
	        {
	            try
                {
                    if (aspenLogger != null)
                    {
                        Map<String, Object> data = getAspenArguments();
                        data.put("mvpdConfig", mvpdConfigUrl);
                        authAspenLogger.postAspenEventItem("mvpdConfigLoadSuccess", data);
                    }

                    List<Provider> providers = getMvpds(xmlString);
                    // The list is replaced before dark-phase parsing; a parse exception leaves the
                    // earlier list untouched.
                    mvpdProviders = providers;

                    Log.v(TAG, mvpdConfigUrl+" download success!|providers.size="+mvpdProviders.size());
                    // No status is reported here; it comes from onParseDarkPhaseComplete once
                    // DarkPhase has finished.
                    parseDarkPhase(mvpdProviders);

	            } catch (Exception e)
	            {
	        	    Log.e(TAG, mvpdConfigUrl + " parsing failed", e);
                    
                    if (!providersAvailable)
                    {
                        authenticationCallbackListener.setMvpdConfigStatus(STATUS_MVPD_CONFIG_UNAVAILABLE);
                    }
                    else
                    {
                        authenticationCallbackListener.setMvpdConfigStatus(STATUS_MVPD_CONFIG_UPDATE_FAILED);
                    }

                    if (aspenLogger != null)
                    {
                        Map<String, Object> data = getAspenArguments();
                        data.put("mvpdConfig", mvpdConfigUrl);
                        authAspenLogger.postAspenEventItem("mvpdConfigLoadFailure", data);
                    }
	            }
	        }
	    });
    }

    @Override
    public void onParseDarkPhaseComplete()
    {
        Log.d(TAG, "onParseDarkPhaseComplete enter");
        // The first completion reports AVAILABLE and sets providersAvailable; every later one
        // reports UPDATED.
        if(!providersAvailable)
        {
            authenticationCallbackListener.setMvpdConfigStatus(STATUS_MVPD_CONFIG_AVAILABLE);
            providersAvailable = true;
        }
        else
        {
            authenticationCallbackListener.setMvpdConfigStatus(STATUS_MVPD_CONFIG_UPDATED);
        }
    }
}
