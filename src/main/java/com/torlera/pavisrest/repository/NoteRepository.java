/*
 * JPA repository for Note entities keyed by Long, plus a query for the highest ID in use.
 */
package com.torlera.pavisrest.repository;

import com.torlera.pavisrest.entity.Note;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface NoteRepository extends JpaRepository<Note, Long> {

	/**
	 * JPQL max over an empty table returns null, so callers must handle a null Long.
	 */
	@Query("select max(id) from Note")
	public Long findMaxId();
}
