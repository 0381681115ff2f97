package mellano.jspInfra.beansGen;

import java.io.Serializable;

/** A class property of the test's conversation, with its own getter and setter. */
public class Address implements Serializable {
    private String m_street;

    /**
     * The generator writes AddressFormatter and AddressJspStruct for this type.
     */
    public String getStreet() { return m_street; }
    public void setStreet(String street) { m_street = street; }
}
