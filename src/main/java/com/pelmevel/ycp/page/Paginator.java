package com.pelmevel.ycp.page;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

public interface Paginator {

  /**
   * this method is the main API for getting a page
   * @param ctx is the YFSContext for the api
   * @param eInput is the getPage input element
   * @param eTemplate is the API template, can be null
   * @return a document with the following structure
   * <x[(IsLastPage){Y}(IsFirstPage){Y}(TotalNumberOfPages)(PageNumber)]>
   *   <s (Exhibit)/>
   *   ...
   * </[]>
   */
  public YFCDocument paginate(YFSContext ctx, YFCElement eInput, YFCElement eTemplate);

  /**
   * Deletes a page which is cached on the server
   * @param pageSetToken the token of the cached page set
   */
  public YFCDocument deletePageCache(String pageSetToken);
  
  /**
   * @param ePageInput
   * <Page PageSetToken= PageNumber= Refresh="Y/N">
   *   <API Name="Exhibit" Version="Advanced Shift Test">
   *     <Input>
   *       ...
   *     </Input>
   *   </API>
   * </Page>
   */
  public void configure(YFCElement ePageInput);
}
