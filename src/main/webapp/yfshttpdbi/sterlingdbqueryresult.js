/* The buttons of the DB query servlet's result page: edit the query in the DB query client page, or fetch the
   next or previous page of the result (PaginationAction). */
function editQueryInput() {
	document.getElementById("frmDBQueryHeader").submit();
}

function nextQueryResults() {
	pageQueryResults("next");
}

function previousQueryResults() {
	pageQueryResults("previous");
}

function pageQueryResults(action) {
	var form = document.getElementById("frmDBQueryResult");
	form.elements["PaginationAction"].value = action;
	form.submit();
}
