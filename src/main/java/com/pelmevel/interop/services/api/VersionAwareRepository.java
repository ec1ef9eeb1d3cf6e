package com.pelmevel.interop.services.api;

import com.pelmevel.interop.services.api.bc.ApiRepositoryVersion50sp2;
import com.pelmevel.interop.services.api.bc.ApiRepositoryVersion50sp4;
import com.pelmevel.interop.services.api.bc.ApiRepositoryVersion55sp2;
import com.pelmevel.interop.services.api.bc.ApiRepositoryVersion73;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * This class is used to obtain the repository object that implements
 * the semantics of a passed in version token.
 * 
 *
 */
public class VersionAwareRepository {
    private static YFCLogCategory cat = YFCLogCategory.instance(VersionAwareRepository.class);
    
    /**
     * Returns an instance of a repository version. NOTE that this call
     * simply creates a new instance of the repository version whenever
     * you invoke it.
     * @param version
     * @return
     */
    public static ApiRepository getRepositoryForVersion(String version) {
        // Tokens are matched exactly and case-sensitively. A void version (per YFCCommon.isVoid)
        // and most tokens map to DefaultApiRepository. Only ver73, ver55sp2, ver50sp4 and ver50sp2
        // get their own classes.
        if ( ( YFCCommon.isVoid( version ) ) || ( version.equals( "ver77" ) ) )  {
            return new DefaultApiRepository(  ); 
        }
  
        if ( version.equals( "ver75" ) ) {
            return new DefaultApiRepository( ); 
        } 
  
        if ( version.equals( "ver75sp1" ) ) {
            return new DefaultApiRepository( ); 
        } 
  
        if ( version.equals( "ver73" ) ) {
            return new ApiRepositoryVersion73( ); 
        } 
  
        if ( version.equals( "ver71" ) ) {
            return new DefaultApiRepository( ); 
        } 
        
        if( version.equals("ver70sp3"))
            return new DefaultApiRepository();
        
        if( version.equals("ver55sp2"))
            return new ApiRepositoryVersion55sp2();
            
        if( version.equals("ver50sp4"))
            return new ApiRepositoryVersion50sp4();
        if( version.equals("ver50sp2"))
            return new ApiRepositoryVersion50sp2();
            
        // An unrecognised token is logged and returns null, so callers must handle null.
        cat.fatal("Invalid version passed [" + version + "]");
        return null;    }  

    /**
     * Returns the repository instance for the current version.  
     * @return
     */
    public static ApiRepository getRepositoryForCurrentVersion(){
        // This always builds a new DefaultApiRepository, the same class returned for ver77 or a
        // void version.
        return new DefaultApiRepository(); 
        
    }
}
