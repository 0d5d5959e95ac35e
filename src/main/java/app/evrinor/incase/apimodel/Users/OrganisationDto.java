package app.evrinor.incase.apimodel.Users;

import app.evrinor.incase.apimodel.Organisation.FeaturesDto;

/**
 * The organisation a case belongs to, as the server sends it with the case. Coordinates come as
 * text, as decimal columns are serialised.
 */
public class OrganisationDto {
    private long id;
    private String default_type;
    private String name;
    private String telephone;
    /**
     * Parse the text before use, e.g. Double.parseDouble("51.5") gives 51.5. parseDouble throws on
     * null or non-numeric text.
     */
    private String longitude;
    private String latitude;
    private FeaturesDto features;

    public long getId() {
        return id;
    }

    public String getDefault_type() {
        return default_type;
    }

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public FeaturesDto getFeatures() {
        return features;
    }
}
