Attributes {
    NC_GLOBAL {
        $SECTION1$
    }
    $SECTION2$
    $SECTION3$
    $SECTION4$
    $SECTION5$
    location._id {
        String long_name "feature identifier";
        Int32 missing_value -1;
    }
    location.attributes.name {
        String long_name "feature name";
        String missing_value " ";
    }
    location.attributes.description {
        String long_name "feature description";
        String missing_value " ";
    }
    location.attributes.platform_number {
        String long_name "platform code";
        String missing_value " ";
    }
    location.attributes.phenomenon_list {
        String long_name "short names of the measured phenomena";
        String missing_value " ";
    }
    response_metadata.name {
        String long_name "data set name";
        String missing_value " ";
    }
    response_metadata.doc_external_link {
        String long_name "external documentation";
        String missing_value " ";
    }
    response_metadata.quality_protocol {
        String long_name "quality protocol";
        String missing_value " ";
    }
    response_metadata.phenomenon_thesaurus_name {
        String long_name "phenomenon thesaurus";
        String missing_value " ";
    }
    response_metadata.total_features_for_request {
        String long_name "number of features matching the request";
        Int32 missing_value -1;
    }
    response_metadata.total_features_in_response {
        String long_name "number of features in this response";
        Int32 missing_value -1;
    }
    response_metadata.first_id_in_response {
        String long_name "index of the first feature of this response";
        Int32 missing_value -1;
    }
}
