package com.torlera.pavisrest.domain;

import lombok.Data;

/**
 * PAVIS login of a case: name fields 40000 (customer ID) and 40001 (password) of its role-4 name.
 */
@Data
public class CustomerCredentials {

    private String customerId;
    private String password;

}
