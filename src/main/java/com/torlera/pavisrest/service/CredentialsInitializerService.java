/*
 * Triggers the repository's default customer-credentials initialization when Spring finishes
 * creating this bean, through the InitializingBean callback.
 */
package com.torlera.pavisrest.service;

import com.torlera.pavisrest.repository.NameAddFieldsDefLabelRepository;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

@Service
public class CredentialsInitializerService implements InitializingBean {

	private NameAddFieldsDefLabelRepository nameAddFieldsDefLabelRepository;

	public CredentialsInitializerService(NameAddFieldsDefLabelRepository nameAddFieldsDefLabelRepository) {
		this.nameAddFieldsDefLabelRepository = nameAddFieldsDefLabelRepository;
	}

	/**
	 * Spring calls this after the constructor has injected the repository; an exception thrown by
	 * the initialization makes the bean's creation fail.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		initCustomersCredentials();
	}

	private void initCustomersCredentials() {
		this.nameAddFieldsDefLabelRepository.initCustomerDefaultCredentials();
	}

}
