/*
 * Each test reads cases of the sample data: P-1001 and P-1002 are patents, T-2001 a trademark.
 */
package com.torlera.pavisrest;

import static org.assertj.core.api.Assertions.assertThat;

import com.torlera.pavisrest.domain.PropertyRights;
import com.torlera.pavisrest.repository.PavisRequestDataRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The T-SQL forms the request builders rest on, as the case database answers them. */
class PavisRequestDataRepositoryTest extends StandInTest {

    @Autowired
    private PavisRequestDataRepository repository;

    @Test
    void annuityIsTheHighestOpenRenewalEventOfTheCaseAndNullForAnUnknownCase() {
        // T-2001 gives null just as the unknown X-9 does, so a null can mean either.
        assertThat(repository.getAnnuityNumber("P-1001")).isEqualTo(8);
        assertThat(repository.getAnnuityNumber("T-2001")).isNull();
        assertThat(repository.getAnnuityNumber("X-9")).isNull();
    }

    @Test
    void nestedXmlOfACaseComesAsTextWithNullColumnsLeftOut() {
        PropertyRights trademark = repository.getPropertyRightData("T-2001");
        // The countries column is itself FOR XML text: its own tags stay as they are, while the
        // national classes nested inside it arrive escaped as &lt; and &gt;.
        assertThat(trademark.getCountries()).startsWith("<countries_row><country_code>CH</country_code>"
                + "<registration_date>20190110</registration_date>&lt;national_classes&gt;&lt;classes_row&gt;");
        assertThat(trademark.getTypeOfInstruction()).isEqualTo("N");

        PropertyRights patent = repository.getPropertyRightData("P-1002");
        // For this patent, empty XML columns and a missing priority come as null, but a missing
        // grant date as an empty string; the role-4 name has no country_id element because a NULL
        // column gives no element.
        assertThat(patent.getCountries()).isNull();
        assertThat(patent.getClasses()).isNull();
        assertThat(patent.getPriorityDate()).isNull();
        assertThat(patent.getApplicationDate()).isEqualTo("20200201");
        assertThat(patent.getGrantDate()).isEmpty();
        assertThat(patent.getName()).isEqualTo("<names><names_row><role_type_id>1</role_type_id><name>Acme Tools GmbH</name>"
                + "<country_id>DE</country_id></names_row><names_row><role_type_id>4</role_type_id><name>Other Firm</name>"
                + "</names_row></names>");
        // An & in a name is escaped once, to &amp;.
        assertThat(repository.getPropertyRightData("P-1001").getName()).contains("<name>Mueller &amp; Partner</name>");
    }
}
