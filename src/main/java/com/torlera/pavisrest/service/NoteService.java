package com.torlera.pavisrest.service;

import com.torlera.pavisrest.entity.Note;
import com.torlera.pavisrest.entity.NoteCaseConnection;
import com.torlera.pavisrest.repository.DiaryDateRepository;
import com.torlera.pavisrest.repository.NoteCaseConnectionRepository;
import com.torlera.pavisrest.repository.NoteRepository;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NoteService {

	private NoteRepository noteRepository;
	private NoteCaseConnectionRepository noteCaseConnectionRepository;
	private DiaryDateRepository diaryDateRepository;

	private CaseNumberService caseNumberService;

	public NoteService(NoteRepository noteRepository,
					   NoteCaseConnectionRepository noteCaseConnectionRepository,
					   CaseNumberService caseNumberService,
					   DiaryDateRepository diaryDateRepository) {
		this.noteRepository = noteRepository;
		this.noteCaseConnectionRepository = noteCaseConnectionRepository;
		this.caseNumberService = caseNumberService;
		this.diaryDateRepository = diaryDateRepository;
	}


	/**
	 * Saves a note, links it to the case named by caseRef, then stores serviceNextDate for that
	 * case, in one transaction: when a step fails, nothing is saved.
	 */
	@Transactional
	public Note saveNote(String noteText, String caseRef, String rtf, String serviceNextDate) {
		// Ids are assigned here as one above the current maximum, e.g. a maximum of 41 gives 42.
		Long maxNoteId = noteRepository.findMaxId();
		Note note = new Note();
		note.setId(maxNoteId + 1L);
		note.setDate(LocalDateTime.now());
		note.setSignature("SU");
		note.setType("C");
		note.setCategory(1);
		note.setSpecialInstructions(0);
		note.setText(noteText);
		note.setNote(rtf);
		// The note row is written now, before the case connection below that refers to its id.
		Note noteFromDb = noteRepository.saveAndFlush(note);

		Long caseId = caseNumberService.getByCaseNumber(caseRef).getCaseId();

		NoteCaseConnection noteCaseConnection = new NoteCaseConnection();
		noteCaseConnection.setCaseId(caseId);
		noteCaseConnection.setNoteId(noteFromDb.getId());
		noteCaseConnection.setOriginalCase(1);
		noteCaseConnectionRepository.save(noteCaseConnection);

		diaryDateRepository.save(caseId, serviceNextDate);

		return noteFromDb;
	}

}
