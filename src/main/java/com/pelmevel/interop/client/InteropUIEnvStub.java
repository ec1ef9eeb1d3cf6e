package com.pelmevel.interop.client;

public class InteropUIEnvStub extends InteropEnvStub implements ClientInfo 
{

    /**
     * Constructor.
     */
    public InteropUIEnvStub( String userId, String progId )
    {
        super(userId, progId);
    }

    /**
     * Constructor.
     */
    public InteropUIEnvStub( String userId, String progId, String tokenId )
    {
        super(userId, progId, tokenId);
    }

    private String applicationID = null;

    /** The application the UI environment belongs to; selects its login extensions. */
    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    /**
     * Get the context variable of this environment object. If the context is a
     * SystemEnv, the system call and user token flags are copied onto it first.
     */
    public Object getContext()
    {
        if ( _context instanceof SystemEnv  ){
        	((SystemEnv)_context).setSystemCall(isSystemCall()); 
        	((SystemEnv)_context).setUserTokenIgnored(isUserTokenIgnored());
        }
        return _context;
    }

    /**
     * Set the context variable of this environment object.
     */
    public void setContext( Object context )
    {
        _context = context;
    }

    public boolean getAuthenticated( )
    {
        //
        // The userId provided is always assumed to be authenticated.
        //
        return true;   
    }

    /**
     * CallName
     */
    public void setCallName(String name){
    	sCallName = name;
    }
    
    /**
     * CallName
     */
    public String getCallName(){
    	return sCallName;
    }
    
    /**
     * CallType
     */
    public void setCallType(String type){
    	sCallType = type;
    }
    
    /**
     * CallType
     */
    public String getCallType(){
    	return sCallType;
    }
    
    /**
     * Zava!Core:Capture Context Id
     */
    public void setViewId(String id){
    	sViewId = id;
    }
    
    /**
     * Zava!Core:Context Id
     */
    public String getViewId(){
    	return sViewId;
    }

	public String getHostIPAddress() {
		return hostIPAddress;
	}

	public void setHostIPAddress(String hostIPAddress) {
		this.hostIPAddress = hostIPAddress;
		if(_context!=null && _context instanceof ClientInfo) {
			((ClientInfo) _context).setHostIPAddress(this.hostIPAddress);
		}
	}

    // The context can be well, anything.
    private Object _context;
    //CallName
    private String sCallName;
    //CallType
    private String sCallType;
    //Zava!Core:Save Context Id
    private String sViewId;
    private String hostIPAddress;
}
