/*
 * Builds, validates and maintains a tree of resources linked by resource id and parent resource
 * id. getXML renders a resource and walks its descendants through one sorted query of the other
 * resources in the same application, using makeParentResourceIDIndexList and getRecursiveChildren
 * and filtering each resource by a YCPResourcePermission. updateRecursive writes a resource from
 * XML and matches, creates or, on Reset, deletes its children, while deleteRecursive removes a
 * subtree children first. getChildResources caches the direct children per instance until
 * resetChildren is called. readXML requires a resource id and checks that any service key and flow
 * name exist.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_FlowDBHome;
import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbclasses.YFS_ServiceDBHome;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.dbi.YFS_Service;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.sm.YCPResourcePermission;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCCompressionHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class YFS_ResourceImpl extends YFS_Resource implements YCPResourcePermission, PLTLiterals, PLTErrorCodes, PLTConstants
{
  
  /**
   * Returns null when no permission object is given, or when it neither grants nor can add this
   * resource.
   */
  public YFCElement getXML(YFSContext oEnv, YFCDocument odoc, YFCElement oTemplate, YCPResourcePermission op)
  {
    YFCElement e = null;
    List oResourceList = null;
    String sWhereClause = "";
    String sElementName = "Resource";
    int startCnt=0;

    if(null == op)
    {
      return e;
    }

    if(op.hasPermission(this) || op.canAddPermission(this))
    {
       e =getXML(odoc, oTemplate, sElementName);
       // Active reflects whether permission is held now, so a resource that can only be added
       // still appears, with Active false.
       e.setAttribute("Active", op.hasPermission(this));
       PLTQueryBuilder builder = PLTQueryBuilderHelper.createPLTQueryBuilder();
       builder.appendString("APPLICATION_NAME","=", this.getApplication_Name());
       builder.appendAND();
       // Rows whose parent id is a single space are excluded, as is this resource itself.
       builder.appendString("PARENT_RESOURCE_ID", "<>", " ");
       builder.appendAND();
       builder.appendString("RESOURCE_ID", "<>", this.getResource_Id());
       if (! YFCCommon.isVoid(this.getApplication_Code()) ) {
            builder.appendAND();
            builder.appendString("APPLICATION_CODE", "=", this.getApplication_Code());
       }
       // Sorting by parent id puts each parent's children into one contiguous run ordered by
       // sequence; both the index map and the recursive walk depend on that.
       builder.appendOrderBy(" ORDER BY PARENT_RESOURCE_ID, RESOURCE_SEQ");
       oResourceList = YFS_ResourceDBHome.getInstance().listWithWhere(oEnv, builder, Integer.MAX_VALUE);
       // This size check matters because makeParentResourceIDIndexList reads element 0 without
       // checking for an empty list.
       if (oResourceList.size() > 0)
       {
         // call a recursive method to create the resource list
         HashMap indexMap = makeParentResourceIDIndexList(oResourceList);
         // Only a resource that is some row's parent has children to render; otherwise the element
         // is returned without a SubResource.
         if(indexMap.containsKey(this.getResource_Id())){
          
           // index of the first child of this resource in the sorted list
           startCnt = ((Integer)indexMap.get(this.getResource_Id())).intValue();
           
           //now invoke recursively
           getRecursiveChildren(oResourceList,
                             this.getResource_Id(),
                               op,
                               oTemplate,
                             startCnt,
                             e,
                               sElementName,
                             indexMap);
         }
       }
       // set IsReadOnly only if the template asks for it
       if(oTemplate != null && oTemplate.hasAttribute("IsReadOnly")){
         if(op.hasReadOnlyPermission(this)){
           e.setAttribute("IsReadOnly", "Y");
         }else{
           e.setAttribute("IsReadOnly", "N");
         }
       }
     }
   return e;
  }

  /**
   * These three methods let a resource act as a YCPResourcePermission that reports no resource as
   * read-only and every resource as both permitted and addable.
   */
  public boolean hasReadOnlyPermission(YFS_Resource or) 
  {
    return false;
  }

  public boolean hasPermission(YFS_Resource or)
  {
    return true;
  }
  
  public boolean canAddPermission(YFS_Resource or)
  {
    return true;
  }
  
  /**
   * The flag, not a null list, marks the cache as loaded, so a null result from the query is also
   * cached.
   */
  private boolean bChildrenLoaded = false;
  private List childResourceList = null;
  public List getChildResources()
  {
    // Once loaded, the list is reused even if rows change; after resetChildren clears the flag,
    // the next call queries again.
    if(!bChildrenLoaded)
    {
      PLTQueryBuilder builder = PLTQueryBuilderHelper.createPLTQueryBuilder();
      builder.appendString("PARENT_RESOURCE_ID", "=", this.getResource_Id());
      builder.appendOrderBy(" ORDER BY RESOURCE_SEQ");
      childResourceList = YFS_ResourceDBHome.getInstance().listWithWhere(this.getDBContext(), builder, Integer.MAX_VALUE); 
    }

    bChildrenLoaded = true;
    return childResourceList;
  }

  public void resetChildren()
  {
    bChildrenLoaded = false;
  }
  
  public void updateRecursive(YFCElement eResource)
  {
    // Captured before readXML, because whether the record is new decides below whether stored
    // children are looked up at all.
    boolean newRecord = isNewRecord();

    readXML(eResource);
 
    if(this.getResource_Id() == this.getResource_Key()) {
      setResource_Key(this.getResource_Id());
    }

    YFS_ResourceDBHome.getInstance().updateRecursive(this.getDBContext(), this);

    // Children come from a SubResource child if there is one, or else from Resource elements
    // placed directly under this element; with neither, or with an empty SubResource, only this
    // record is saved.
    YFCElement eSubResourceElement = eResource.getChildElement("SubResource");
    if(eSubResourceElement == null)
    {
      if(eResource.getChildElement("Resource") == null)
      {
        return;  
      }
      
      eSubResourceElement = eResource;
    }
    else if(!eSubResourceElement.hasChildNodes())
    {
      return;
    }
    
    // With Reset set on an existing record, any stored child not matched by an incoming Resource
    // element is deleted with its subtree after the loop.
    boolean bResetFlag = eSubResourceElement.getBooleanAttribute("Reset");
    
    List colSavedChildren = null;
    List colChildren = null;
   
    if(!newRecord)
    {
      colChildren = getChildResources();

      if(bResetFlag)
      {
        // This is a copy, so removing matched children does not alter the cached child list.
        colSavedChildren = new ArrayList(colChildren);
      }
    }
    

    for (Iterator i = eSubResourceElement.getChildren(); i.hasNext();)
    {
      YFCElement eSubResource = (YFCElement) i.next();
      if (eSubResource.getTagName().equals("Resource"))
      {
        YFS_Resource childRec = null;
        if(!newRecord)
        {
          // A new record has no stored children to match, so every child element becomes a new
          // record.
          for (Iterator j = colChildren.iterator(); j.hasNext();)
          {
            YFS_Resource temp = (YFS_Resource) j.next();
            if (temp.equals(eSubResource))
            {
              childRec = temp;
              break;
            }
          }
        
        }
        if(colSavedChildren != null && childRec != null)
        {
          colSavedChildren.remove(childRec);
        }
        if (childRec == null)
          childRec = YFS_Resource.newInstance(this.getDBContext());


        // Each child element gets this element's ResourceId as its parent before it is written, so
        // the link comes from the parent element, not from the child's own XML.
        eSubResource.setAttribute("ParentResourceId" , eResource.getAttribute("ResourceId"));

        // The recursion writes the whole subtree depth first.
        childRec.updateRecursive(eSubResource);
      }
    }
    
    if(colSavedChildren != null)
    {
      for (Iterator i = colSavedChildren.iterator(); i.hasNext();)
      {
        YFS_Resource oDeletedChild = (YFS_Resource) i.next();
        oDeletedChild.deleteRecursive();
      }
    }
    
  }
  
  public void deleteRecursive()
  {
    // Children are deleted recursively before the parent row itself.
    List colChildren = getChildResources();
    for (Iterator colChildrenIterator = colChildren.iterator(); colChildrenIterator.hasNext();)
    {
      YFS_Resource oChild = (YFS_Resource) colChildrenIterator.next();
      oChild.deleteRecursive();
    }
    super.deleteRecursive();
  }

  public YFS_Resource readXML (YFCElement element)
  { 
    YFS_Resource oldValue = super.readXML(element);

    // A resource id is required on every read, whether the record is new or existing.
    if(YFCUtils.isVoid(getResource_Id()))
    {
      YFCErrorDetails oError = new YFCErrorDetails ("YFS10364",
        "Resource:ResourceId" );
      throw new YFCException (oError);
    }

    // Validate ServiceKey and FlowName
    if (!YFCUtils.isVoid(getService_Key())){
      // An unknown service key fails with the table name and the key in the error details.
      YFS_Service s = YFS_ServiceDBHome.getInstance().selectWithPK(getDBContext(), getService_Key());
      if(s == null)
      {
        YFCDataBuf buff = new YFCDataBuf();
        buff.append("Table","YFS_Service");
        buff.append("Resource:ServiceKey", getService_Key());
        throw new YFCException().addError(new YFCErrorDetails("YFS10145", buff.toString()));
      }
    }

    if (!YFCUtils.isVoid(getFlow_Name())){
       PLTQueryBuilder builder = PLTQueryBuilderHelper.createPLTQueryBuilder();
       builder.appendString("FLOW_NAME", "=", getFlow_Name());
       // Only existence matters, so at most one matching flow is fetched.
       List oList = YFS_FlowDBHome.getInstance().listWithWhere(getDBContext(), builder, 1);

       if(oList.size() <= 0)
       {
          YFCDataBuf buff = new YFCDataBuf();
          buff.append("Table","YFS_Flow");
          buff.append("Resource:FlowName", getFlow_Name());
          throw new YFCException().addError(new YFCErrorDetails("YFS10145", buff.toString()));
       }
    }

    return oldValue;
   }
  
  /**
   * Appends the permitted children of sParentResourceID under e, starting at index count, which
   * must be the first row with that parent in the sorted list. Each permitted child is rendered
   * with its Active and IsReadOnly attributes and added to a SubResource element. If the child is
   * itself a parent in indexMap, it is expanded recursively into its own element.
   */
  private void getRecursiveChildren(List oResourceList,
                                          String sParentResourceID,
                                          YCPResourcePermission op,
                                          YFCElement oTemplate,
                                          int count,
                                          YFCElement e,
                                          String sElementName,
                                          HashMap indexMap){
    
    YFCElement eChild = null;
    boolean bBreakOut = false;
    int indexCnt = 0;
    String sCurrentParentResourceId = ""; 
     
    YFCDocument oTmp = e.getOwnerDocument();
    YFCElement oSubResource = oTmp.createElement("Sub" + sElementName);    
               
    // The loop stops once the run of rows with this parent ends; for example, with sorted parents
    // A, A, B and count 0 for A, it renders rows 0 and 1 and breaks before row 2.
    for (int i = count; i < oResourceList.size() && !bBreakOut ;i++)
    {  
                 
      YFS_Resource oChildResource = (YFS_Resource)oResourceList.get(i);          
      sCurrentParentResourceId = oChildResource.getParent_Resource_Id();
            
      if(YFCUtils.equals(sCurrentParentResourceId, sParentResourceID)){
        
        // A child that is neither permitted nor addable is skipped along with its whole subtree,
        // since the recursion is reached only inside this branch.
        if(op.hasPermission(oChildResource) || op.canAddPermission(oChildResource))
        {
          
          eChild = oChildResource.getXML(e.getOwnerDocument(), oTemplate, sElementName);
          
          
          
          
          eChild.setAttribute("Active", op.hasPermission(oChildResource));
          
          // set IsReadOnly only if the template asks for it
          if(oTemplate != null && oTemplate.hasAttribute("IsReadOnly")){
            if(op.hasReadOnlyPermission(oChildResource)){
              eChild.setAttribute("IsReadOnly", "Y");
            }else{
              eChild.setAttribute("IsReadOnly", "N");
            }
          }
          
          // append the <SubResource> element if it has children
          oSubResource.appendChild(eChild);
          e.appendChild(oSubResource);
                    
          if(indexMap.containsKey(oChildResource.getResource_Id())){
             // call this method recursively
             indexCnt = ((Integer)indexMap.get(oChildResource.getResource_Id())).intValue();
              
             getRecursiveChildren(oResourceList,
                                  oChildResource.getResource_Id(),
                                  op,
                                  oTemplate,
                                indexCnt,
                                eChild,
                                  sElementName,
                                indexMap);            
          }
        }  
         
        
        // The break check runs for every matching row, permitted or not, so a skipped child does
        // not end the run early; the last row needs no check because the loop ends there anyway.
        if(!(i+1==oResourceList.size()))
        {
          //Set up to break out of the for loop for the next ParentResourceID if necessary.
          YFS_Resource tmpResource = (YFS_Resource) oResourceList.get(i+1);  
          if(!YFCUtils.equals(tmpResource.getParent_Resource_Id(), oChildResource.getParent_Resource_Id()))
          {
            bBreakOut = true;
          }
        }
      }  
    }
  }
  
  /**
   * Function to create an index map for a list using the 
   * ParentResourceID as the key and the index of its first
   * entry in the list as the value.
   * 
   * @param oResourceList
   * @return HashMap  
   */
  
  private HashMap makeParentResourceIDIndexList(List oResourceList){
    String sNextParentResourceID = "";
    String sCurrentParentResourceID = "";
    HashMap resourceIndexMap = new HashMap();
        
    //Get first parentResourceID and add in hashtable with index
    // as the value and should start processing from index 0
    YFS_Resource oTemp = (YFS_Resource)oResourceList.get(0); 
    // The first row always opens a run, so its parent maps to 0; this is why the list must not be
    // empty.
    resourceIndexMap.put(oTemp.getParent_Resource_Id(), new Integer(0));
        
    for (int i = 0; i < oResourceList.size() ;i++){
      oTemp = (YFS_Resource)oResourceList.get(i); 
            
      sCurrentParentResourceID = oTemp.getParent_Resource_Id();
            
      if(!(i+1==oResourceList.size())){
        YFS_Resource oNextResource = (YFS_Resource)oResourceList.get(i+1);
        sNextParentResourceID = oNextResource.getParent_Resource_Id();
                
        // A new run begins wherever the parent id changes; for example, parents A, A, B, C give
        // A=0, B=2 and C=3, and because the list is sorted, each parent gets exactly one entry.
        if(!YFCUtils.equals(sCurrentParentResourceID,  sNextParentResourceID)){
          resourceIndexMap.put(oNextResource.getParent_Resource_Id(), new Integer(i+1));           
        }
      }            
    } 
    return resourceIndexMap;     
  } 

  public String getInput() 
	{
		// Input and Template pass through YFCCompressionHelper.decompress with their column
		// attribute from the DB home before being returned.
		return YFCCompressionHelper.decompress(super.getInput(), this.getDBHomeInstance().getAttribute("Input"));
	}

	public String getTemplate() 
	{
		return YFCCompressionHelper.decompress(super.getTemplate(), this.getDBHomeInstance().getAttribute("Template"));
	}  
}
