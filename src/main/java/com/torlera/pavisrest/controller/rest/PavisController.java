/*
 * Builds request bodies for an external interface through PavisService, sends them, and runs whole
 * batches of them with one log entry per case. Each GET builder stores the body it generates in
 * its own string field and returns that body. The matching POST sends a posted body as given if it
 * contains "<ip_request"; otherwise it sends the stored body, so the GET has to come first. The
 * batch endpoints set the shared mode field. submitBatch reads that mode once and then, for each
 * case, checks credentials, builds a request, sends it and logs it. The cached bodies and the mode
 * are plain fields of the one controller instance, so every caller shares them.
 */
package com.torlera.pavisrest.controller.rest;

import com.torlera.pavisrest.service.PavisService;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/pavis")
@CrossOrigin("*")
public class PavisController {

    /**
     * Injected once through the constructor and used by every endpoint to build, send, look up and
     * log.
     */
    private PavisService pavisService;
    /**
     * Starts at 0, so submitBatch runs Import until /batch4 or /batch11 is called, and the value
     * stays until another batch endpoint changes it.
     */
    int mode; //Batch Mode: 0 Import, 1 Import Single, 2 Deletion

    public PavisController(PavisService pavisService) {
        this.pavisService = pavisService;
    }

    //Cached request bodies, sent by the matching POST endpoints when the body posted is no request:
    String propertyRightsRequest="";
    /**
     * Like the field above, each of these starts empty, so a POST sent before its GET passes an
     * empty string to executeRequest.
     */
    String individualOrderRequest="";
    String previewRequest="";
    String budgetRequest="";
    String historyReceiptRequest="";
    String receiptRequest="";
    String statusRequest="";
    String deletionRequest="";


    //Request Builders:

    //Import
    @GetMapping("/property-rights")
    public String getPropertyRightsRequest(@RequestParam String caseNumber) {
        System.out.println("@import");
        // The next GET for this endpoint overwrites the stored body, so a later POST sends the
        // most recently generated body from any caller.
        propertyRightsRequest = pavisService.generatePropertyRightsRequestBody(caseNumber); //send to cache
        System.out.println(propertyRightsRequest);
        return propertyRightsRequest;
    }


    //Import Single
    @GetMapping("/individual-order")
    public String getIndividualOrderRequest(@RequestParam String caseNumber) {
        System.out.println("@import single");
        individualOrderRequest = pavisService.generateIndividualOrderRequestBody(caseNumber); //send to cache
        System.out.println(individualOrderRequest);
        return individualOrderRequest;
    }

    //Single Request Senders:
    //Import
    @PostMapping("/property-rights")
    @ResponseBody
    public String getPropertyRightsResponse(@RequestBody String request) throws IOException {
        // This is a plain substring test. A body such as "{}" or "x" is replaced by the cached
        // one, while any text that contains "<ip_request" anywhere is sent unchanged.
        if (!request.contains("<ip_request")) request=propertyRightsRequest; //a posted request as given, else read from cache
        System.out.println("send import");
        return pavisService.executeRequest(request);
    }

    //Import Single
    @PostMapping("/individual-order")
    @ResponseBody
    public String getIndividualOrderResponse(@RequestBody String request) throws IOException {
        if (!request.contains("<ip_request")) request=individualOrderRequest; //a posted request as given, else read from cache
        System.out.println("send import single");
        return pavisService.executeRequest(request);
    }

    //Preview
    @GetMapping("/preview")
    public String getPreviewRequest(@RequestParam String caseNumber) {
        System.out.println("@preview");
        previewRequest = pavisService.generatePreviewRequestBody(caseNumber); //send to cache
        return previewRequest;
    }

    @PostMapping("/preview")
    @ResponseBody
    public String getPreviewResponse(@RequestBody String request) throws IOException {
        if (!request.contains("<ip_request")) request=previewRequest; //a posted request as given, else read from cache
        System.out.println("send preview");
        return pavisService.executeRequest(request);
    }

    //Budget
    @GetMapping("/budget")
    public String getBudgetRequest(@RequestParam String caseNumber) {
        System.out.println("@budget");
        budgetRequest = pavisService.generateBudgetRequestBody(caseNumber); //send to cache
        return budgetRequest;
    }

    @PostMapping("/budget")
    @ResponseBody
    public String getBudgetResponse(@RequestBody String request) throws IOException {
        if (!request.contains("<ip_request")) request=budgetRequest; //a posted request as given, else read from cache
        System.out.println("send budget");
        return pavisService.executeRequest(request);
    }

    //History Receipt
    @GetMapping("/history-receipt")
    public String getHistoryReceiptRequest(@RequestParam String caseNumber) {
        System.out.println("@history");
        historyReceiptRequest = pavisService.generateHistoryReceiptRequestBody(caseNumber); //send to cache
        return historyReceiptRequest;
    }

    @PostMapping("/history-receipt")
    @ResponseBody
    public String getHistoryReceiptResponse(@RequestBody String request) throws IOException {
        if (!request.contains("<ip_request")) request=historyReceiptRequest; //a posted request as given, else read from cache
        System.out.println("send history");
        return pavisService.executeRequest(request);
    }

    //History Confirmation (request body is sent as given, not cached)
    @GetMapping("/history-confirm")
    public String getHistoryConfirmRequest(@RequestParam String caseNumber) {
        // The generated body is only returned here, so POST /history-confirm must receive the full
        // body.
        return pavisService.generateHistoryConfirmRequestBody(caseNumber);
    }

    @PostMapping("/history-confirm")
    @ResponseBody
    public String getHistoryConfirmResponse(@RequestBody String request) throws IOException {
        // Sends the posted text as it is, with no fallback, so an empty post is passed on empty.
        return pavisService.executeRequest(request);
    }

    //Receipt
    @GetMapping("/receipt")
    public String getReceiptRequest(@RequestParam String caseNumber) {
        System.out.println("@receipt");
        receiptRequest = pavisService.generateReceiptRequestBody(caseNumber); //send to cache
        return receiptRequest;
    }

    @PostMapping("/receipt")
    @ResponseBody
    public String getReceiptResponse(@RequestBody String request) throws IOException {
        if (!request.contains("<ip_request")) request=receiptRequest; //a posted request as given, else read from cache
        System.out.println("send receipt");
        return pavisService.executeRequest(request);
    }

    //Status
    @GetMapping("/status")
    public String getStatusRequest(@RequestParam String caseNumber) {
        System.out.println("@status");
        statusRequest = pavisService.generateStatusRequestBody(caseNumber); //send to cache
        return statusRequest;
    }

    @PostMapping("/status")
    @ResponseBody
    public String getStatusResponse(@RequestBody String request) throws IOException {
        if (!request.contains("<ip_request")) request=statusRequest; //a posted request as given, else read from cache
        System.out.println("send status");
        return pavisService.executeRequest(request);
    }


    //Deletion
    @GetMapping("/deletion")
    public String getDeletionRequest(@RequestParam String caseNumber) {
        System.out.println("@deletion");
        deletionRequest = pavisService.generateDeletionRequestBody(caseNumber); //send to cache
        return deletionRequest;
    }

    @PostMapping("/deletion")
    @ResponseBody
    public String getDeletionResponse(@RequestBody String request) throws IOException {
        if (!request.contains("<ip_request")) request=deletionRequest; //a posted request as given, else read from cache
        System.out.println("send deletion");
        return pavisService.executeRequest(request);
    }

    //Batch integrations:

    @GetMapping("/batch3")
    public String selectImportMode(@RequestParam String id) {
        // Only sets the mode for later submitBatch calls; nothing is sent here, and the same fixed
        // text is always returned.
        System.out.println("@12th batch import");
        mode = 0;
        return("Test Done");
    }

    @GetMapping("/batch4")
    public String selectIndividualOrderMode(@RequestParam String id) {
        // Later submitBatch calls build individual-order requests.
        System.out.println("@13th batch single import");
        mode = 1;
        return("Test Done");
    }
    @GetMapping("/batch11")
    public String selectDeletionMode(@RequestParam String id) {
        // Later submitBatch calls build deletion requests for every case in the batch.
        System.out.println("@14th batch delete");
        mode = 2;
        return("Test Done");
    }

    @GetMapping("/getBatchDocuments")
    public List getBatchDocuments(@RequestParam String id) {
        System.out.println("getBatchDocuments: "+id);
        // The raw List is whatever the service returns for this batch id.
        return pavisService.generateBatchDocumentList(id);
    }

    @PostMapping("/submitBatch")
    public String submitBatch(@RequestParam String activeBatch) {
        System.out.println("\nBATCH: submitBatch");
        // Because the field is read once, a mode switch made while this loop runs does not affect
        // the cases still left.
        int mode = this.mode; //the mode chosen when this batch is submitted, for all of its cases

        // The positions match the mode values 0, 1 and 2, so get(mode) gives the name; the batch
        // endpoints only ever set those three values.
        List<String>modeNames = new ArrayList<>();
        modeNames.add("Import");
        modeNames.add("Import Single");
        modeNames.add("Deletion");
        System.out.println("BATCH: Mode: "+modeNames.get(mode));

        // Stays empty if the batch has no cases; otherwise it holds the receive time of the last
        // case.
        String Done="";
        // The three lists are read by the same index i, so entry i of each must describe the same
        // case. The ID and sequence lists must be at least as long as this list, or get(i) throws.
        List<String>CaseNrList = pavisService.generateCaseNrList(activeBatch);
        List<String>CaseIDList = pavisService.generateCaseIDList(activeBatch);
        List<String>SequenceIDList = pavisService.generateSequenceIDList(activeBatch);
        // The service's value must be numeric text, or parseInt throws before any case is sent.
        // The new ID is one higher, so "41" gives "42", and every log entry of this run shares it.
        int LastIFBatchID = Integer.parseInt(pavisService.generateRecentIFBatchID());
        String ThisIFBatchID=String.valueOf(LastIFBatchID+1);
        // Used only for console output; the logged dates use LocalDateTime's own toString form.
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
        System.out.println("BATCH: Batch ID: "+activeBatch);
        System.out.println("BATCH: Case Nrs: "+CaseNrList+" with IDs: "+CaseIDList);
        System.out.println("BATCH: Last IF_BATCH ID: "+LastIFBatchID);
        System.out.println("BATCH: This IF_BATCH ID: "+ThisIFBatchID);


        for (int i=0; i<CaseNrList.size(); i++){
            System.out.println("BATCH: i: "+i);
            String CaseNr=CaseNrList.get(i);
            String CaseID=CaseIDList.get(i);
            String SequenceID=SequenceIDList.get(i);
            System.out.println("BATCH: CaseNr: " + CaseNr);

            //attempt
            LocalDateTime send=LocalDateTime.now();
            // An empty string means the credentials passed; any other text is the error message
            // and is logged as the request.
            String check=pavisService.checkCredentialsXML(CaseNr);
            System.out.println("BATCH: BatchCredCheck: "+check);
            String reply;
            String request="";
            // With the constant on the left, a null result does not throw and goes to the error
            // branch.
            if("".equals(check)){
                if(mode==0){ //import
                    request=pavisService.generatePropertyRightsRequestBody(CaseNr);
                }
                else if (mode==1){ //single import
                    request=pavisService.generateIndividualOrderRequestBody(CaseNr);
                }
                else if (mode==2){ //deletion
                    request=pavisService.generateDeletionRequestBody(CaseNr);
                }
                System.out.println("BATCH: trying a request now");
                try{
                    // Taken again just before sending, so the logged send time leaves out the time
                    // spent building the request.
                    send=LocalDateTime.now();
                    System.out.println("BATCH: mode "+modeNames.get(mode)+" sending "+dtf.format(send));
                    // Line breaks are removed, so the reply is stored as a single line in the log.
                    reply = pavisService.executeRequest(request).replace("\n", "").replace("\r", "");
                    System.out.println("BATCH: reply received");
                }
                catch(Exception e){
                    e.printStackTrace();
                    reply="Exception within Send attempt: <reference>"+CaseNr+"</reference>";
                    System.out.println("BATCH: "+reply);
                }
            }
            else{
                // Nothing is sent for this case; both the request and the reply fields record the
                // credential error.
                request="Credentials Error Request: "+check;
                reply="Credentials Error Reply: <reference>"+CaseNr+"</reference>";
            }
            // Taken after a success, a caught failure or a credential error alike, so every case
            // gets a receive time.
            LocalDateTime received=LocalDateTime.now();
            Done=received+"";
            System.out.println("BATCH: received "+dtf.format(received));
            // One map per case, keyed by names the service's generateLog reads, so each case in
            // the batch becomes its own log entry.
            Map<String,String> LogData=new HashMap<>();
            LogData.put("CASE_NR",CaseNr);
            LogData.put("CASE_ID",CaseID);
            LogData.put("IF_BATCH_ID",ThisIFBatchID);
            LogData.put("RENEWAL_JOB_ID",activeBatch);
            LogData.put("TRANSFER_SEQUENCE_ID",SequenceID);
            LogData.put("SEND_DATA", request);
            LogData.put("RECEIVE_DATA", reply);
            // String concatenation uses LocalDateTime.toString, the ISO-8601 form, and not the dtf
            // pattern used for the console.
            LogData.put("SEND_DATE", ""+send);
            LogData.put("RECEIVE_DATE", ""+received);
            pavisService.generateLog(LogData);
        }
        System.out.println("BATCH: Done");
        // Returns the receive time of the last case as text, or an empty string if there were no
        // cases.
        return Done;
    }

    @GetMapping("/getBatchInfo")
    public List getBatchInfo(@RequestParam String id) {
        System.out.println("getBatchInfo: ");
        // The batch info list comes from the service without any argument.
        return pavisService.generateBatchInfoList();
    }

    @GetMapping("/getCasesInfo")
    public List getCasesInfo(@RequestParam String id) {
        System.out.println("getCasesInfo: "+id);
        return pavisService.generateCasesInfo(id);
    }

    @GetMapping("/getLogData")
    public List getLogData(@RequestParam String id) {
        System.out.println("LOG: getLogData: "+id);
        // The list comes from the service's generatePavisInfo without any argument.
        return pavisService.generatePavisInfo();
    }

    //helpers:
    @GetMapping("/checkCaseFunc")
    public String checkCaseFunc(@RequestParam String caseNumber) {
        System.out.println("checkCaseFunc: "+caseNumber);
        // An empty reply means the case passed the same credential check that submitBatch runs
        // before sending.
        String reply = pavisService.checkCredentialsXML(caseNumber);
        System.out.println("CredCheck: "+reply);
        return reply;
    }

    @GetMapping("/TestFunc")
    public List getModeNames(@RequestParam String caseNumber) {
        System.out.println("TestFunc: "+caseNumber);

        List<String>modeNames = new ArrayList<>();
        modeNames.add("Import");
        modeNames.add("Import Single");
        modeNames.add("Deletion");
        // Safe to index because the batch endpoints only set mode to 0, 1 or 2.
        System.out.println(modeNames.get(mode));
        return modeNames;
    }

}
