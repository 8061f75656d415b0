/*
 * JPA entity for one NOTES row, each field bound to the column it names; Lombok's @Data supplies
 * accessors, equals and hashCode, and the controller returns the entity as the JSON reply of a
 * saved note.
 */
package com.torlera.pavisrest.entity;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * Maps NOTES rows; the id is set by the caller, one above the highest (NoteRepository.findMaxId).
 */
@Entity
@Table(name = "NOTES")
@Data
public class Note {

	@Id
	@Column(name = "NOTES_ID")
	private Long id;

	@Column(name = "NOTE_DATE")
	private LocalDateTime date;

	@Column(name = "SIGNATURE")
	private String signature;

	@Column(name = "NOTE_TYPE")
	private String type;

	@Column(name = "CATEGORY")
	private Integer category;

	@Column(name = "SPECIAL_INSTRUCTIONS")
	private Integer specialInstructions;

	@Column(name = "TEXT")
	private String text;

	/**
	 * NOTE receives the request's rtf and TEXT its plain text: NoteJobTest reads the posted rtf
	 * back from NOTE, while the JSON reply carries the posted text.
	 */
	@Column(name = "NOTE")
	private String note;
}
