package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_User_Exit;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;

public class YFS_User_ExitImpl extends YFS_User_Exit {

    /**
     * Removes the Flow and DocumentParams child elements before reading the element.
     */
    public YFS_User_Exit readXML( YFCElement element ) {
       deleteElements(element.getElementsByTagName( "Flow" ));
       deleteElements(element.getElementsByTagName( "DocumentParams" ));
       return super.readXML( element );
    }

    private void deleteElements( YFCNodeList list ) {
       if( list!=null ) {
          // getLength() is read again on every pass because each removal shrinks the list.
          for( int i=0;i<list.getLength( );i++ ) {
             YFCElement ele = (YFCElement)list.item( i );
             ele.getParentElement( ).removeChild( ele );
             // the removed node leaves the list, so the next one moves into slot i
             i--;
          } 
       }
       
    }
}
