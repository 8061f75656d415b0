package com.torlera.pavisrest.controller.rest;

import com.torlera.pavisrest.domain.NoteDto;
import com.torlera.pavisrest.entity.Note;
import com.torlera.pavisrest.service.NoteService;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
@CrossOrigin("*")
public class NoteController {

    private NoteService noteService;

    public NoteController(NoteService noteService) {
        this.noteService = noteService;
    }

    //One save at a time, each to its commit: a note's id is the highest one before it plus one.
    @PostMapping("/note")
    public synchronized Note saveNote(@RequestBody NoteDto noteDto) {
        return noteService.saveNote(noteDto.getText(), noteDto.getCaseNumber(), noteDto.getRtf(), noteDto.getServiceNextDate());
    }
}
