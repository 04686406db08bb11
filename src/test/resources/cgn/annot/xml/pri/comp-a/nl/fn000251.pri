fn000251.1 N01003 de treinen rijden vandaag niet .
fn000251.2 N01001 dan gaan we morgen samen .
fn000251.3 N01003 mijn ex-collega neemt ook de trein .
