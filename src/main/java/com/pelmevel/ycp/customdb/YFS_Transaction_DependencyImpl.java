package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_ConditionDBHome;
import com.pelmevel.shared.dbi.YFS_Condition;
import com.pelmevel.shared.dbi.YFS_Transaction_Dependency;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

public class YFS_Transaction_DependencyImpl extends YFS_Transaction_Dependency {

    /**
     * Reads the element into this record first, so the old and new ConditionKey are both known
     * when validateEntity checks them.
     */
    public YFS_Transaction_Dependency readXML( YFCElement element )
    {
        YFS_Transaction_Dependency oTD = super.readXML( element );
        validateEntity( );
        return oTD;
    }

    /**
     * During readXML, if the ConditionKey of an existing record has changed,
     * the old condition ( and its associated entries ) is deleted.
     */
    private void validateEntity( ) {
        if( !isNewRecord( ) && this.hasAttributeChanged( "", "ConditionKey" ) ) {  
            String conditionKey = (String)this.getOldValue( "", "ConditionKey" );                          
            if( !YFCCommon.isVoid( conditionKey ) ) {
                YFS_Condition oldCondition = YFS_ConditionDBHome.getInstance( ).selectWithPK( (YFSContext)getDBContext(), conditionKey );  
                if( oldCondition != null ) oldCondition.deleteRecursive( );
            }
        }
    }

    /**
     * When a transaction dependency is deleted, the condition it refers to
     * ( if any ) is deleted along with it.
     */
    public void delete( ) 
    {
        // A void key means no condition is attached, so only the dependency row is deleted.
        String conditionKey = this.getCondition_Key(  );
        if( !YFCCommon.isVoid( conditionKey ) ) {
            YFS_Condition oldCondition = YFS_ConditionDBHome.getInstance( ).selectWithPK( (YFSContext)getDBContext(), conditionKey );
            if( oldCondition != null ) oldCondition.deleteRecursive( );  
        }
        super.delete( );
    }

}
