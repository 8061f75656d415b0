/*
 * Serves GET /api/case-number to callers from any origin. It returns whatever list of CaseNumber
 * entities the injected service's getAll yields, which Spring writes out as the response body.
 */
package com.torlera.pavisrest.controller.rest;

import com.torlera.pavisrest.entity.CaseNumber;
import com.torlera.pavisrest.service.CaseNumberService;

import java.util.List;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
@CrossOrigin("*")
public class CaseNumberController {

    private CaseNumberService caseNumberService;

    /**
     * Spring supplies the service through this constructor, because it is the only one.
     */
    public CaseNumberController(CaseNumberService caseNumberService) {
        this.caseNumberService = caseNumberService;
    }

    @GetMapping("/case-number")
    public List<CaseNumber> getAllCaseNumbers() {
        return caseNumberService.getAll();
    }
}
