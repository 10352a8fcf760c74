Attributes {
    NC_GLOBAL {
    }
    location._id {
        String long_name "feature identifier";
        Int32 missing_value -1;
    }
}
